package standin.cloud

/** Message center. */
internal fun StandInCloud.installMessage() {
}
