package standin.cloud

/** Home tab: homes, rooms, scenes, weather, groups, mesh keys. */
internal fun StandInCloud.installHome() {
}
