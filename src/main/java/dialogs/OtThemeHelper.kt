package dialogs

/**
 * A theme that a host may hand to the screens' configuration-change handling; the screens keep
 * none of their own.
 */
class OtThemeHelper
