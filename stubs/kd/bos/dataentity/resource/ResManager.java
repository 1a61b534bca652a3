// Stand-in for the platform's resource manager: it has no language packs, so the given text is the text.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * Returns the text of the key, with the arguments put in its %s places.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
