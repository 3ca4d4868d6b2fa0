package idv.kuma.app.komica.entities.device

/**
 * One device of the user: its model name, the platform mode and its push token.
 */
class DeviceToken(var device: String, val mode: String, val token: String)
