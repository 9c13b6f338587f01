/*
 * Two fixed arrays of integer ids, held as public static fields.
 */
package app.resources;

public final class ResourceIds {
    public final static int[] firstIds = {2130903452, 2130903798, 2130903892};
    public final static int[] secondIds = {2130903361, 2130903783, 2130903793, 2130903802};
}
