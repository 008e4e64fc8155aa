package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the SDK's install dialogs, which are built in code.
 */
public class Strings {

    private static final Map<String, String> TEXTS = new HashMap<String, String>();

    static {
        TEXTS.put("download_is_ready_msg", "Download is ready");
        TEXTS.put("install_required_msg", "Install required");
        TEXTS.put("file_have_been_downloaded_msg", "The file has been downloaded. Open it to install the app.");
        TEXTS.put("you_have_forgotten_to_install_msg", "You have forgotten to install the downloaded app.");
        TEXTS.put("no_thanks_msg", "NO, THANKS");
        TEXTS.put("open_msg", "OPEN");
        TEXTS.put("never_show_this_window_msg", "Never show this window");
        TEXTS.put("thank_you_msg", "Thank you!");
        TEXTS.put("please_wait_msg", "Please wait while the file downloads.");
        TEXTS.put("unknown_sources_msg", "Allow installation of apps from unknown sources to install the download.");
        TEXTS.put("fix_it_msg", "FIX IT");
    }

    /** The text of the key; the key itself when there is none. */
    public static String get(String key) {
        String text = TEXTS.get(key);
        return text != null ? text : key;
    }
}
