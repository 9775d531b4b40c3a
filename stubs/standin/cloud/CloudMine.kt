package standin.cloud

/** Mine tab, FAQ and feedback. */
internal fun StandInCloud.installMine() {
}
