/*
 * Checks how stored network connections are created, edited, renamed and deleted from the side
 * menu. Rows go into the network store either directly or through the settings form. The form is
 * built from the intent the main screen started for a result, and its menu item 4 submits it.
 * Every test reloads the row from the store to check what was saved, and the add test feeds the
 * form's result back so the main screen opens the new connection.
 */
package org.openintents.filemanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.openintents.filemanager.ScreenDriver.find;
import static org.openintents.filemanager.ScreenDriver.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.b1.android.filemanager.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.filemanager.ConnectionActivity;
import org.openintents.filemanager.ConnectionSettingsActivity;
import org.openintents.filemanager.FileManagerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.NetworkSettings;
import unnamed.NetworkStore;

/** Stored connections as the drawer manages them: add through the settings form, edit, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class StoredConnectionsTest {
    private FileManagerActivity main;
    private MenuFragment menu;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        menu = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_menu_fragment);
    }

    @Test
    public void addFtpFromDrawerSavesRowAndOpensIt() {
        // Triggers the drawer's FTP add entry directly instead of opening its popup.
        menu.onMenuItemClick(new RoboMenuItem(R.id.menu_add_network_ftp));
        ShadowActivity.IntentForResult form = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ConnectionSettingsActivity.class.getName(), form.intent.getComponent().getClassName());
        // 10 is the request code for adding; editing uses 9, as the next test checks.
        assertEquals(10, form.requestCode);

        ConnectionSettingsActivity settings = Robolectric.buildActivity(ConnectionSettingsActivity.class, form.intent).setup().get();
        ((EditText) settings.findViewById(R.id.edit_server)).setText("ftp://127.0.0.1/pub/docs");
        ((Spinner) settings.findViewById(R.id.spin_credentials)).setSelection(2); // save password
        ((EditText) settings.findViewById(R.id.edit_user_name)).setText("alice");
        ((EditText) settings.findViewById(R.id.edit_password)).setText("secret");
        // Menu item 4 submits the form; the result code and extras are then read back from the
        // form activity.
        shadowOf(settings).clickMenuItem(4);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        NetworkSettings row = NetworkStore.load(main, result.getIntExtra("network_id", 0));
        assertEquals(2, row.getType());
        assertEquals(0, row.getSubType());
        assertEquals("127.0.0.1", row.getServer());
        // With no name entered, the server is stored as the name; with no port in the URL, 21 is
        // stored.
        assertEquals("127.0.0.1", row.getName());
        assertEquals("/pub/docs", row.getRemotePath());
        assertEquals(21, row.getPort());
        assertEquals("alice", row.getUserName());
        assertEquals("secret", row.getPassword());
        // The spinner choice is stored as the save flag, along with the password.
        assertTrue(row.isSave());

        // The drawer's screen gets the result and opens the new connection.
        shadowOf(main).receiveResult(form.intent, Activity.RESULT_OK, result);
        // Receiving the OK result makes the main screen start the connection screen for the new
        // row's id.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ConnectionActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(row.getId(), open.intent.getIntExtra("network_id", 0));
    }

    @Test
    public void settingsItemEditsTheStoredRow() {
        // Inserts the row directly so the form opens prefilled from storage.
        int id = NetworkStore.insert(main, sftp("box"));
        clickNetworkItem(id, 2);
        ShadowActivity.IntentForResult form = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, form.requestCode);

        ConnectionSettingsActivity settings = Robolectric.buildActivity(ConnectionSettingsActivity.class, form.intent).setup().get();
        EditText port = (EditText) settings.findViewById(R.id.edit_port);
        assertEquals("2222", port.getText().toString());
        port.setText("2200");
        shadowOf(settings).clickMenuItem(4);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        NetworkSettings row = NetworkStore.load(main, id);
        // Saving an edit updates the same id, and fields left untouched, such as server and
        // password, are kept.
        assertEquals(2200, row.getPort());
        assertEquals("host.example", row.getServer());
        assertEquals("pw", row.getPassword());
    }

    @Test
    public void editingAnFtpsRowKeepsItsProtocol() {
        NetworkSettings n = new NetworkSettings();
        n.setType(2);
        // A row with sub-type 1, implicit encryption and protocol "SSL"; saving it unchanged must
        // keep the protocol.
        n.setSubType(1);
        n.setName("tls");
        n.setServer("host.example");
        n.setPort(990);
        n.setEncryption(main.getString(R.string.implicit));
        n.setProtocol("SSL");
        n.setAnonymous(true);
        int id = NetworkStore.insert(main, n);
        clickNetworkItem(id, 2);
        ShadowActivity.IntentForResult form = shadowOf(main).getNextStartedActivityForResult();
        ConnectionSettingsActivity settings = Robolectric.buildActivity(ConnectionSettingsActivity.class, form.intent).setup().get();
        idle(); // the type spinner's listener builds the protocol list
        // Submitting without changes must write back the protocol the form restored.
        shadowOf(settings).clickMenuItem(4);
        assertEquals("SSL", NetworkStore.load(main, id).getProtocol());
    }

    @Test
    public void renameAndDeleteFromTheItemMenu() {
        int id = NetworkStore.insert(main, sftp("old"));
        // Position 0 opens a rename dialog with a text field, and OK stores the new name under the
        // same id.
        clickNetworkItem(id, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.foldername)).setText("new");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("new", NetworkStore.load(main, id).getName());

        // Position 1 asks for confirmation; after OK the row is gone from the store and a toast
        // reports it.
        clickNetworkItem(id, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(NetworkStore.load(main, id));
        assertEquals(main.getString(R.string.connetion_removed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a row with a stored password and port 2222, for tests where the form must show stored
     * values.
     */
    private static NetworkSettings sftp(String name) {
        NetworkSettings n = new NetworkSettings();
        n.setType(7);
        n.setName(name);
        n.setServer("host.example");
        n.setPort(2222);
        n.setUserName("bob");
        n.setPasswordRequired(true);
        n.setSave(true);
        n.setPassword("pw");
        return n;
    }

    /** Opens the row's popup as the drawer does and picks item {@code position} (rename, delete, settings). */
    private void clickNetworkItem(int id, int position) {
        // Calls the drawer's listener the way a row click would, passing the fragment's view and
        // the row id.
        menu.menuListener.onNetworkItemClick(menu.getView(), id);
        idle();
        // The popup's list is found in the application's latest popup window; its child views must
        // be laid out, which is why idle runs first.
        ListView list = find(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        assertNotNull(list);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }
}
