/*
 * Holds, as a string constant, the name of the permission for changing a component's enabled
 * state.
 */
package ma.ircam.chiffres;

public final class Manifest {
    public static final class permission {
        public static final String CHANGE_COMPONENT_ENABLED_STATE = "android.permission.CHANGE_COMPONENT_ENABLED_STATE";
    }
}
