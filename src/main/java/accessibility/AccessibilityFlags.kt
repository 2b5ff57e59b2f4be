package accessibility

/** Accessibility choices for the screens: links are underlined unless turned off. */
class AccessibilityFlags(val underlineLinks: Boolean = true)
