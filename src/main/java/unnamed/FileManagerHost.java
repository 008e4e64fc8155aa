package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.widget.AbsListView;

import java.io.File;

/**
 * Contract the hosting screen offers: navigation and path, selection state, list view, intent
 * launching, and what job results ask of it (open a path or remote file, share a link, remember an
 * archive password).
 */
public interface FileManagerHost {

    JobDialogPresenter getJobDialogPresenter();
    Activity getActivity();

    void setHighlightedFile(String fileName);
    void setSubtitle(String subtitle);

    ActionBar getSupportActionBar();
    void updateTitle();

    boolean isSelectionMode();
    void clearSelection();
    void refresh();
    void navigateTo(File file, boolean push);
    void goUp();
    String getCurrentPath();
    FragmentManager getSupportFragmentManager();
    AbsListView getListView();
    MediaScannerFacade getMediaScannerFacade();
    MainController getNavigator();
    Intent createOpenIntent(File file);
    void launchIntentForFile(Intent intent, File file);

    void openPath(String path);
    void openRemoteFile(String url, String name);
    void shareLink(String link);
    void rememberArchivePassword(String jobId, String password);

}
