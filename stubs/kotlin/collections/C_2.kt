// Stand-in for the minified kotlin.collections class `C_2` (no served package has it): only used
// as a parameter type, so it is a plain list. It loads outside Robolectric's sandbox.
package kotlin.collections

class C_2 : java.util.ArrayList<Any?>()
