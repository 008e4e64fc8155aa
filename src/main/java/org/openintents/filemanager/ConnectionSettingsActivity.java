/*
 * Presents a form for creating a network connection or editing a stored one, then saves it through
 * NetworkStore and returns the outcome to the caller as the activity result. onCreate takes the
 * type, subtype and id from the launching intent or from saved state and calls
 * loadNetworkSettings. That calls setupForNetworkType, which builds the spinners, hides rows and
 * attaches the listeners, and then fills the views from the stored record. The listeners copy
 * edits into the mirror fields and call updateSaveState, which sets canSave and so enables or
 * disables the save menu item. Saving runs buildNetwork on the current views and then inserts a
 * new record or updates the existing one. Credential spinner positions use a four-entry scheme
 * (anonymous, ask, save, not required), shifted by one for type 7, whose list has no anonymous
 * entry.
 */
package org.openintents.filemanager;

import com.google.common.collect.Lists;
import com.google.common.base.Strings;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.List;

import org.b1.android.filemanager.R;
import org.openintents.distribution.DistributionLibraryActionBarActivity;
import org.openintents.util.InputMethodReceiver;

import unnamed.Analytics;
import unnamed.HostListAdapter;
import unnamed.KeyboardPasswordConfig;
import unnamed.MainController;
import unnamed.NetworkSettings;
import unnamed.NetworkStore;
import unnamed.NetworkUtils;
import unnamed.ScannedHost;
import unnamed.SmbHostScanner;

/**
 * Activity for creating/editing network connections parameters
 */
public class ConnectionSettingsActivity extends DistributionLibraryActionBarActivity {

    /**
     * Row containers whose visibility setupForNetworkType and the credential and subtype listeners
     * switch according to the network type and the choices made.
     */
    private LinearLayout domainLayout, serverLayout, pathLayout, portLayout,
            protocolLayout, connectionTypeLayout, modeLayout, userNameLayout,
            passwordLayout, encodingLayout, encryptionLayout, networkNameLayout;
    private Button scanButton;
    private EditText domainEdit, serverEdit, pathEdit, portEdit,
            userNameEdit, passwordEdit, networkNameEdit;
    private CheckBox showPasswordBox;
    private Spinner protocolSpinner;
    private Spinner connectionTypeSpinner;
    private Spinner credentialsSpinner;
    private RadioGroup modeGroup;
    private RadioGroup encryptionGroup;
    private InputMethodReceiver inputMethodReceiver;

    /**
     * One-element holder for the default port of the current type or subtype, written by
     * setupForNetworkType and the subtype listener. It fills an empty port field and is the
     * fallback in buildNetwork when the port text does not parse. The type 4 branch writes no
     * value.
     */
    final int[] defaultPorts = new int[]{0};
    /**
     * Credential position last applied by setCredentialPosition, already shifted for type 7.
     * Whenever a credential adapter is rebuilt, the spinner reselects this position, or 0 if it is
     * past the end of the new list. For example, 3 against the two-entry type 7 list gives 0.
     */
    final int[] savedCredentialPosition = new int[]{0};

    /**
     * Mirror fields. Listeners and text watchers keep them up to date, onCreate fills them from
     * saved state, and restoreFormValues writes them back into freshly built views.
     */
    private String domain = "";
    private String server = "";
    private String path = "";
    private String port = "";
    private String userName = "";
    private String password = "";
    private String protocol = "";
    private int connectionType = 0;
    /**
     * Raw credential spinner position without the type 7 shift. restoreFormValues adds one for
     * type 7 before mapping it.
     */
    private int credentialsType = 0;
    /**
     * 1 means passive and 0 means active, matching the mode_passive and mode_active radio buttons.
     */
    private int mode = 1; //passive
    /**
     * Holds the localized implicit or explicit string, so it is compared with getString results
     * rather than with fixed text.
     */
    private String encryption = "";
    private boolean showPassword;

    private boolean isNewNetwork;
    /**
     * -1 when neither the intent nor the saved state carries an id. It is used only to load and
     * update existing networks.
     */
    private int networkId;
    private String networkName;
    /**
     * networkType picks the form layout. For type 2, networkSubType follows the connection type
     * spinner position.
     */
    private int networkType, networkSubType;

    private ArrayAdapter<String> subTypeAdapter;
    private SmbHostScanner scanner;
    private MenuItem saveMenuItem;
    /**
     * Result of the last updateSaveState run. onPrepareOptionsMenu reads it to enable the save
     * item.
     */
    private boolean canSave;
    private String pendingName = null;
    /**
     * Id of the last view that gained focus, with 0 meaning none yet. restoreFormValues uses it to
     * put focus back on that field.
     */
    private int lastFocusId = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews must run before anything touches the views. On recreation
        // the stored network is reloaded and then overwritten by the saved form values. On a first
        // start the intent extras decide what is loaded.
        super.onCreate(savedInstanceState);

        Analytics.getInstance().start(this, false);
        setContentView(R.layout.activity_network_settings);

        initViews();

        if (savedInstanceState != null) {
            networkType = savedInstanceState.getInt("network_type", 0);
            networkSubType = savedInstanceState.getInt("network_sub_type", 0);
            // -1 marks a missing id. That is harmless for new networks, because
            // loadNetworkSettings only reads the store when isNewNetwork is false.
            networkId = savedInstanceState.getInt("network_id", -1);
            isNewNetwork = savedInstanceState.getBoolean("network_is_new", false);
            // The stored network is loaded first, before the saved form values are read, and
            // restoreFormValues then writes those saved values over it. That way, edits made
            // before the activity was recreated win over the stored settings.
            loadNetworkSettings(isNewNetwork, networkType, networkId);
            networkName = savedInstanceState.getString("network_name");
            domain = savedInstanceState.getString("domain");
            server = savedInstanceState.getString("server");
            path = savedInstanceState.getString("path");
            port = savedInstanceState.getString("port");
            userName = savedInstanceState.getString("user");
            password = savedInstanceState.getString("password");
            protocol = savedInstanceState.getString("protocol");
            connectionType = savedInstanceState.getInt("connection_type");
            credentialsType = savedInstanceState.getInt("credentials");
            mode = savedInstanceState.getInt("mode");
            encryption = savedInstanceState.getString("encryption");
            showPassword = savedInstanceState.getBoolean("show_password");
            lastFocusId = savedInstanceState.getInt("last_focus");
            // loadNetworkSettings has just registered a keyboard receiver through
            // bindPasswordField, and restoreFormValues will create and register another. The first
            // one is unregistered here so it does not stay registered after its reference is
            // overwritten.
            if (inputMethodReceiver != null)
                inputMethodReceiver.unregister();
            restoreFormValues();
        } else {
            // First launch: the caller supplies the type, subtype, id, name and whether the
            // network is new.
            Intent intent = getIntent();
            if (intent != null) {
                networkType = intent.getIntExtra("network_type", 0);
                networkSubType = intent.getIntExtra("network_sub_type", 0);
                networkId = intent.getIntExtra("network_id", -1);
                networkName = intent.getStringExtra("network_name");
                isNewNetwork = intent.getBooleanExtra("network_is_new", false);
                loadNetworkSettings(isNewNetwork, networkType, networkId);
            } else {
                // With no intent there is nothing to load, so the activity closes. The title setup
                // below still runs before that takes effect.
                finish();
            }
        }
        // Titles the screen as new or edit from the isNewNetwork flag. onCreateOptionsMenu uses
        // the same flag for the save item label.
        getSupportActionBar().setTitle(isNewNetwork ? R.string.new_network : R.string.edit_network);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the receiver most recently made by bindPasswordField. The field is null only
        // if neither loadNetworkSettings nor restoreFormValues has run.
        if (inputMethodReceiver != null) {
            inputMethodReceiver.unregister();
        }
    }

    /**
     * Looks up every view reference. It must run again after each setContentView, as
     * onConfigurationChanged does, because older references belong to the discarded layout.
     */
    private void initViews() {
        domainLayout = (LinearLayout) findViewById(R.id.layout_domain);
        serverLayout = (LinearLayout) findViewById(R.id.layout_server);
        scanButton = (Button) findViewById(R.id.scan_btn);
        pathLayout = (LinearLayout) findViewById(R.id.layout_path);
        portLayout = (LinearLayout) findViewById(R.id.layout_port);
        protocolLayout = (LinearLayout) findViewById(R.id.layout_protocol);
        connectionTypeLayout = (LinearLayout) findViewById(R.id.layout_connection_type);
        modeLayout = (LinearLayout) findViewById(R.id.layout_mode);
        userNameLayout = (LinearLayout) findViewById(R.id.layout_user_name);
        passwordLayout = (LinearLayout) findViewById(R.id.layout_password);
        encodingLayout = (LinearLayout) findViewById(R.id.layout_encoding);
        // The encoding row is hidden for every type, and buildNetwork always stores an empty
        // encoding.
        encodingLayout.setVisibility(View.GONE);
        encryptionLayout = (LinearLayout) findViewById(R.id.layout_encryption);
        networkNameLayout = (LinearLayout) findViewById(R.id.layuot_network_name);
        domainEdit = (EditText) findViewById(R.id.edit_domain);
        serverEdit = (EditText) findViewById(R.id.edit_server);
        pathEdit = (EditText) findViewById(R.id.edit_path);
        portEdit = (EditText) findViewById(R.id.edit_port);
        userNameEdit = (EditText) findViewById(R.id.edit_user_name);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        networkNameEdit = (EditText) findViewById(R.id.edit_network_name);
        protocolSpinner = (Spinner) findViewById(R.id.spin_protocol);
        connectionTypeSpinner = (Spinner) findViewById(R.id.spin_con_type);
        credentialsSpinner = (Spinner) findViewById(R.id.spin_credentials);
        modeGroup = (RadioGroup) findViewById(R.id.radio_group_mode);
        encryptionGroup = (RadioGroup) findViewById(R.id.radio_group_encryption);
        showPasswordBox = (CheckBox) findViewById(R.id.check_box_show_password);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current view contents rather than the mirror fields, so the newest text is
        // kept even for fields without a watcher update. onCreate reads these keys back.
        super.onSaveInstanceState(outState);

        outState.putBoolean("network_is_new", isNewNetwork);
        outState.putInt("network_type", networkType);
        outState.putInt("network_sub_type", networkSubType);
        outState.putInt("network_id", networkId);
        // A null or empty name is stored as an empty string, so onCreate reads back a non-null
        // name.
        outState.putString("network_name", Strings.isNullOrEmpty(networkName) ? "" : networkName);
        outState.putString("domain", domainEdit.getText().toString());
        outState.putString("server", serverEdit.getText().toString());
        outState.putString("path", pathEdit.getText().toString());
        outState.putString("port", portEdit.getText().toString());
        outState.putString("user", userNameEdit.getText().toString());
        outState.putString("password", passwordEdit.getText().toString());
        // The protocol is stored only if the protocol spinner has an adapter, which only the type
        // 2 subtype 1 listener creates. The selected position indexes the ftps_protocols array.
        if (protocolSpinner.getAdapter() != null)
            outState.putString("protocol", getResources().getStringArray(R.array.ftps_protocols)[protocolSpinner.getSelectedItemPosition()]);
        outState.putInt("connection_type", connectionTypeSpinner.getSelectedItemPosition());
        outState.putInt("credentials", credentialsSpinner.getSelectedItemPosition());
        // Mode is derived from the active radio button alone: checked gives 0, anything else gives
        // 1 (passive).
        int mode;
        if (((RadioButton) findViewById(R.id.mode_active)).isChecked()) {
            mode = 0;
        } else {
            mode = 1;
        }
        outState.putInt("mode", mode);
        // Encryption is saved as the localized implicit or explicit string, the same form
        // restoreFormValues compares against.
        outState.putString("encryption", ((RadioButton) findViewById(R.id.encryption_implecit)).isChecked() ?
                getString(R.string.implicit) : getString(R.string.explicit));
        outState.putBoolean("show_password", showPasswordBox.isChecked());
        outState.putInt("last_focus", lastFocusId);
        // The receiver is unregistered here because a recreated activity binds a fresh one during
        // onCreate.
        if (inputMethodReceiver != null)
            inputMethodReceiver.unregister();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item id 4 saves. Its label is connect for new networks and save otherwise. The item is
        // kept in saveMenuItem so onPrepareOptionsMenu can enable or disable it from canSave.
        MenuItemCompat.setShowAsAction(saveMenuItem = menu.add(Menu.NONE, 4, 0, isNewNetwork ? R.string.connect : R.string.save)
                .setIcon(R.drawable.navigation_accept), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Item id 5 closes the screen with RESULT_CANCELED, the same as the home button.
        menu.add(Menu.NONE, 5, 0, R.string.exit)
                .setIcon(R.drawable.ic_menu_close_clear_cancel);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Each updateSaveState run calls supportInvalidateOptionsMenu, which brings the framework
        // back here to apply the new canSave value.
        saveMenuItem.setEnabled(canSave);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ids match those given in onCreateOptionsMenu. After a case runs, control still
        // reaches the call to the superclass below.
        switch (item.getItemId()) {
            case android.R.id.home: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            // Builds the settings from the current views. New networks are inserted and return
            // their new id to the caller, while existing ones are updated in place.
            case 4: {
                NetworkSettings settings = buildNetwork();
                if (isNewNetwork)
                    saveNetwork(settings, true);
                else updateNetwork(settings);
                break;
            }
            case 5: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
        }

        // The superclass result is returned for every item, including those already handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Marks the result as cancelled before the default back handling closes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout in place instead of recreating the activity. The old receiver is
        // unregistered first, views are looked up again, and setupForNetworkType creates the
        // adapters and listeners before restoreFormValues selects entries and fills text from the
        // mirror fields.
        super.onConfigurationChanged(newConfig);
        if (inputMethodReceiver != null)
            inputMethodReceiver.unregister();
        setContentView(R.layout.activity_network_settings);
        initViews();
        setupForNetworkType(networkType);
        restoreFormValues();
    }

    /**
     * Writes the mirror fields into the current views and reapplies the credential visibility
     * rules. It ends by binding the password field and restoring focus. Callers unregister any
     * earlier keyboard receiver first, because bindPasswordField registers a new one.
     */
    private void restoreFormValues() {
        domainEdit.setText(domain);
        serverEdit.setText(server);
        pathEdit.setText(path);
        portEdit.setText(port);

        ((RadioButton) findViewById(R.id.mode_passive)).setChecked(mode == 1);
        ((RadioButton) findViewById(R.id.mode_active)).setChecked(mode == 0);
        // Only type 2 has the subtype spinner. For subtype 1 it also has the encryption radios and
        // a protocol chosen by matching the saved string against ftps_protocols. If nothing
        // matches, the protocol selection is left unchanged.
        if (networkType == 2) {
            connectionTypeSpinner.setSelection(networkSubType);
            if (networkSubType == 1) {
                ((RadioButton) findViewById(R.id.encryption_implecit)).setChecked(encryption.equals(getString(R.string.implicit)));
                ((RadioButton) findViewById(R.id.encryption_explicit)).setChecked(encryption.equals(getString(R.string.explicit)));
                if (!Strings.isNullOrEmpty(protocol))
                    for (int i = 0; i < getResources().getStringArray(R.array.ftps_protocols).length; i++) {
                        if (getResources().getStringArray(R.array.ftps_protocols)[i].equals(protocol)) {
                            protocolSpinner.setSelection(i);
                            break;
                        }
                    }
            }
        }
        credentialsSpinner.setSelection(credentialsType);

        credentialsSpinner.setSelection(credentialsType);
        boolean isAnonimus;
        boolean isSavePassword;
        boolean isPasswordRequired;
        // the spinner of type 7 has no "anonymous" entry
        int credential = credentialsType;
        if (networkType == 7)
            credential += 1;
        // Position 0 is anonymous and hides user and password. Position 1 shows both but leaves
        // the password empty, 2 also fills in the saved password, and 3 shows only the user. Any
        // other value is treated as anonymous. Example: type 7 with credentialsType 1 gives
        // credential 2, so the password is filled in and setCredentialPosition(2) selects spinner
        // entry 1.
        switch (credential) {
            case 0:
                isAnonimus = true;
                isSavePassword = false;
                isPasswordRequired = false;
                break;
            case 1:
                isAnonimus = false;
                isSavePassword = false;
                isPasswordRequired = true;
                break;
            case 2:
                isAnonimus = false;
                isSavePassword = true;
                isPasswordRequired = true;
                break;
            case 3:
                isAnonimus = false;
                isSavePassword = false;
                isPasswordRequired = false;
                break;
            default:
                isAnonimus = true;
                isSavePassword = false;
                isPasswordRequired = false;
                break;
        }
        if (isAnonimus) {
            passwordLayout.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.GONE);
            // setCredentialPosition applies the type 7 shift again and records the resulting
            // spinner position in savedCredentialPosition.
            setCredentialPosition(0);
        } else {
            userNameLayout.setVisibility(View.VISIBLE);
            userNameEdit.setText(userName);
            if (isPasswordRequired) {
                passwordLayout.setVisibility(View.VISIBLE);
                if (isSavePassword) {
                    passwordEdit.setText(password);
                    setCredentialPosition(2);
                } else {
                    setCredentialPosition(1);
                }
            } else {
                passwordLayout.setVisibility(View.GONE);
                setCredentialPosition(3);
            }
        }
        // Restores the checkbox state. bindPasswordField below reads it to choose between shown
        // and hidden password text.
        showPasswordBox.setChecked(showPassword);

        networkNameEdit.setText(networkName);
        portEdit.setText(port);

        // Binds last, so the input type and transformation are set after the password text and
        // checkbox state are in place.
        bindPasswordField(passwordEdit, showPasswordBox);

        // Only EditText views get their focus back, with the cursor placed at the end. A saved id
        // that belonged to a spinner or radio group is ignored.
        if (lastFocusId > 0) {
            View view = findViewById(lastFocusId);
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
            }
        }
    }

    /**
     * Callers pass a position in the four-entry scheme. For type 7 it is converted to the
     * two-entry list by subtracting one, so 2 becomes 1. The converted value is also kept, for
     * setupForNetworkType to reuse when it rebuilds the adapter.
     */
    private void setCredentialPosition(int position) {
        if (networkType == 7)
            position -= 1;
        credentialsSpinner.setSelection(position);
        savedCredentialPosition[0] = position;
    }

    /**
     * Load information about network connection by credentials preqest data
     *
     * @param isNewInstance true, if this is new connection,
     *                      false else
     * @param networkType   conncection type
     * @param networkId     network id, if not new connection
     */
    public void loadNetworkSettings(boolean isNewInstance, int networkType, int networkId) {
        // setupForNetworkType runs first, so the adapters exist before any selection is made.
        // Because it also attaches the text watchers, the setText calls below copy the stored
        // values into the mirror fields too.
        setupForNetworkType(networkType);
        if (!isNewInstance) {
            // New networks skip loading and keep empty fields apart from the default port written
            // by setupForNetworkType.
            NetworkSettings settings = NetworkStore.load(this, networkId);
            if (domainEdit != null) {
                domainEdit.setText(settings.getDomain());
            }
            if (serverEdit != null) {
                serverEdit.setText(settings.getServer());
            }
            if (pathEdit != null) {
                pathEdit.setText(settings.getRemotePath());
            }
            if (portEdit != null) {
                // The numeric port is turned into text by concatenating it with an empty string.
                portEdit.setText(settings.getPort() + "");
            }
            ((RadioButton) findViewById(R.id.mode_passive)).setChecked(settings.getMode() == 1);
            ((RadioButton) findViewById(R.id.mode_active)).setChecked(settings.getMode() == 0);
            if (settings.getType() == 2) {
                connectionTypeSpinner.setSelection(settings.getSubType());
                if (settings.getSubType() == 1) {
                    ((RadioButton) findViewById(R.id.encryption_implecit)).setChecked(settings.getEncryption().equals(getString(R.string.implicit)));
                    ((RadioButton) findViewById(R.id.encryption_explicit)).setChecked(settings.getEncryption().equals(getString(R.string.explicit)));
                    // The stored protocol is also kept in the mirror field. When the subtype
                    // listener fires and rebuilds the protocol adapter, it selects the matching
                    // entry through getPosition.
                    protocol = settings.getProtocol();
                    if (!Strings.isNullOrEmpty(protocol))
                        for (int i = 0; i < getResources().getStringArray(R.array.ftps_protocols).length; i++) {
                            if (getResources().getStringArray(R.array.ftps_protocols)[i].equals(protocol)) {
                                protocolSpinner.setSelection(i);
                                break;
                            }
                        }
                }
            }
            boolean isAnonimus;
            boolean isSavePassword;
            boolean isPasswordRequired;
            // The stored flags drive the same visibility and credential-position rules that
            // restoreFormValues applies. Here the flags come from the record instead of from a
            // spinner position.
            isAnonimus = settings.isAnonymous();
            isSavePassword = settings.isSave();
            isPasswordRequired = settings.isPasswordRequired();
            if (isAnonimus) {
                passwordLayout.setVisibility(View.GONE);
                userNameLayout.setVisibility(View.GONE);
                setCredentialPosition(0);
            } else {
                userNameLayout.setVisibility(View.VISIBLE);
                userNameEdit.setText(settings.getUserName());
                if (isPasswordRequired) {
                    passwordLayout.setVisibility(View.VISIBLE);
                    if (isSavePassword) {
                        passwordEdit.setText(settings.getPassword());
                        setCredentialPosition(2);
                    } else {
                        setCredentialPosition(1);
                    }
                } else {
                    passwordLayout.setVisibility(View.GONE);
                    setCredentialPosition(3);
                }
            }
            networkNameEdit.setText(settings.getName());
        }
        // Runs for both new and existing networks, so the password field is always bound to the
        // keyboard receiver and the show-password checkbox.
        bindPasswordField(passwordEdit, showPasswordBox);
    }

    /**
     * Creates and registers a new receiver on every call, replacing the previous reference without
     * unregistering it. When the keyboard changes, the receiver reapplies the password mode using
     * the checkbox's current state.
     */
    private void bindPasswordField(final EditText editText, final CheckBox checkBox) {
        inputMethodReceiver = new InputMethodReceiver(this) {
            @Override
            public void onKeyboardChanged(KeyboardPasswordConfig keyboard) {
                applyPasswordMode(editText, checkBox.isChecked(), keyboard);
            }
        };
        inputMethodReceiver.register();
        // Applies the mode straight away with the current keyboard configuration, so the field is
        // right before any keyboard change event arrives.
        applyPasswordMode(editText, checkBox.isChecked(), inputMethodReceiver.getKeyboardConfig());
        // Replaces the checkbox listener that setupForNetworkType attached. Besides updating
        // showPassword, this one also reapplies the input type and transformation.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showPassword = isChecked;
                applyPasswordMode(editText, isChecked, inputMethodReceiver.getKeyboardConfig());
            }
        });
    }

    /**
     * The input type combines plain text and no suggestions with bits the keyboard config gives
     * for the shown or hidden state. The transformation also comes from that config. Afterwards
     * the cursor is moved to the end of the existing text.
     */
    private static void applyPasswordMode(EditText editText, boolean showSymbols, KeyboardPasswordConfig keyboard) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | keyboard.getInputType(showSymbols));
        editText.setTransformationMethod(keyboard.createTransformation(showSymbols));
        editText.setSelection(editText.getText().length());
    }

    /**
     * Setup ui for definite type of connection
     *
     * @param networkType current connection type
     */
    public void setupForNetworkType(final int networkType) {
        // Each branch sets the credential entries, hides the rows its type does not use and
        // records the default port. The order of the credential entries must match the four-entry
        // position scheme, with type 3 dropping the last entry and type 7 dropping the first.
        if (networkType == 1) {
            List<String> credentials = Lists.newArrayList();
            credentials.add(getString(R.string.anonymous));
            credentials.add(getString(R.string.ask_password));
            credentials.add(getString(R.string.save_password));
            credentials.add(getString(R.string.password_not_required));
            ArrayAdapter<String> credentialsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, credentials.toArray(new String[credentials.size()]));
            credentialsSpinner.setAdapter(credentialsAdapter);
            credentialsSpinner.setSelection(savedCredentialPosition[0] >= credentials.size() ? 0 : savedCredentialPosition[0]);
            modeLayout.setVisibility(View.GONE);
            modeGroup.setVisibility(View.GONE);
            encryptionLayout.setVisibility(View.GONE);
            encryptionGroup.setVisibility(View.GONE);
            defaultPorts[0] = 80;
        } else if (networkType == 2) {
            List<String> credentials = Lists.newArrayList();
            credentials.add(getString(R.string.anonymous));
            credentials.add(getString(R.string.ask_password));
            credentials.add(getString(R.string.save_password));
            credentials.add(getString(R.string.password_not_required));
            ArrayAdapter<String> credentialsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, credentials.toArray(new String[credentials.size()]));
            credentialsSpinner.setAdapter(credentialsAdapter);
            domainLayout.setVisibility(View.GONE);
            domainEdit.setVisibility(View.GONE);

            subTypeAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.ftp_subtypes_titles));
            connectionTypeSpinner.setAdapter(subTypeAdapter);
            // For each selected subtype it stores the position as networkSubType and rebuilds the
            // credential list. Subtype 0 shows the mode rows and uses port 21. Subtype 1 also
            // shows the encryption and protocol rows and uses port 990.
            connectionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    connectionType = position;
                    networkSubType = position;
                    if (position == 0) {
                        List<String> credentials = Lists.newArrayList();
                        credentials.add(getString(R.string.anonymous));
                        credentials.add(getString(R.string.ask_password));
                        credentials.add(getString(R.string.save_password));
                        credentials.add(getString(R.string.password_not_required));
                        ArrayAdapter<String> credentialsAdapter = new ArrayAdapter<>(ConnectionSettingsActivity.this, android.R.layout.simple_spinner_dropdown_item, credentials.toArray(new String[credentials.size()]));
                        credentialsSpinner.setAdapter(credentialsAdapter);
                        credentialsSpinner.setSelection(savedCredentialPosition[0] >= credentials.size() ? 0 : savedCredentialPosition[0]);
                        modeLayout.setVisibility(View.VISIBLE);
                        modeGroup.setVisibility(View.VISIBLE);
                        encryptionLayout.setVisibility(View.GONE);
                        encryptionGroup.setVisibility(View.GONE);
                        protocolLayout.setVisibility(View.GONE);
                        defaultPorts[0] = 21;
                    } else if (position == 1) {
                        List<String> credentials = Lists.newArrayList();
                        credentials.add(getString(R.string.anonymous));
                        credentials.add(getString(R.string.ask_password));
                        credentials.add(getString(R.string.save_password));
                        credentials.add(getString(R.string.password_not_required));
                        ArrayAdapter<String> credentialsAdapter = new ArrayAdapter<>(ConnectionSettingsActivity.this, android.R.layout.simple_spinner_dropdown_item, credentials.toArray(new String[credentials.size()]));
                        credentialsSpinner.setAdapter(credentialsAdapter);
                        credentialsSpinner.setSelection(savedCredentialPosition[0] >= credentials.size() ? 0 : savedCredentialPosition[0]);
                        modeLayout.setVisibility(View.VISIBLE);
                        modeGroup.setVisibility(View.VISIBLE);
                        encryptionLayout.setVisibility(View.VISIBLE);
                        encryptionGroup.setVisibility(View.VISIBLE);
                        protocolLayout.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> protocolTypeAdapter = new ArrayAdapter<>(ConnectionSettingsActivity.this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.ftps_protocols));
                        protocolSpinner.setAdapter(protocolTypeAdapter);
                        // Each switch to subtype 1 rebuilds the protocol list and selects the
                        // entry matching the protocol field, or the first entry if none matches.
                        int protocolPosition = protocolTypeAdapter.getPosition(protocol);
                        protocolSpinner.setSelection(protocolPosition < 0 ? 0 : protocolPosition);
                        defaultPorts[0] = 990;
                    }
                    // A port already in the mirror field is kept, and only an empty one is
                    // replaced by the subtype default. Example: with an empty port, choosing
                    // subtype 1 writes "990".
                    portEdit.setText(Strings.isNullOrEmpty(port) ? String.valueOf(defaultPorts[0]) : port);
                    // The listener captured the networkType parameter, and networkSubType has just
                    // been updated, so validation sees the new subtype.
                    updateSaveState(networkType, networkSubType);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else if (networkType == 3) {
            // Type 3 offers three credential entries, so savedCredentialPosition 3 falls back to
            // 0.
            List<String> credentials = Lists.newArrayList();
            credentials.add(getString(R.string.anonymous));
            credentials.add(getString(R.string.ask_password));
            credentials.add(getString(R.string.save_password));
            ArrayAdapter<String> credentialsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, credentials.toArray(new String[credentials.size()]));
            credentialsSpinner.setAdapter(credentialsAdapter);
            credentialsSpinner.setSelection(savedCredentialPosition[0] >= credentials.size() ? 0 : savedCredentialPosition[0]);
            connectionTypeLayout.setVisibility(View.GONE);
            domainLayout.setVisibility(View.GONE);
            domainEdit.setVisibility(View.GONE);
            encodingLayout.setVisibility(View.GONE);
            encryptionLayout.setVisibility(View.GONE);
            encryptionGroup.setVisibility(View.GONE);
            defaultPorts[0] = 80;
        } else if (networkType == 4) {
            // Type 4 hides the port row and shows the scan button. Its branch writes no default
            // port.
            List<String> credentials = Lists.newArrayList();
            credentials.add(getString(R.string.anonymous));
            credentials.add(getString(R.string.ask_password));
            credentials.add(getString(R.string.save_password));
            credentials.add(getString(R.string.password_not_required));
            ArrayAdapter<String> credentialsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, credentials.toArray(new String[credentials.size()]));
            credentialsSpinner.setAdapter(credentialsAdapter);
            credentialsSpinner.setSelection(savedCredentialPosition[0] >= credentials.size() ? 0 : savedCredentialPosition[0]);
            domainLayout.setVisibility(View.GONE);
            domainEdit.setVisibility(View.GONE);
            connectionTypeLayout.setVisibility(View.GONE);
            portLayout.setVisibility(View.GONE);
            portEdit.setVisibility(View.GONE);
            encodingLayout.setVisibility(View.GONE);
            modeLayout.setVisibility(View.GONE);
            modeGroup.setVisibility(View.GONE);
            encryptionLayout.setVisibility(View.GONE);
            encryptionGroup.setVisibility(View.GONE);
            protocolLayout.setVisibility(View.GONE);
            scanButton.setVisibility(View.VISIBLE);
            // The scan dialog opens only after hasNetworkConnection confirms a network. Otherwise
            // that method shows its own notice.
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasNetworkConnection())
                        showScanDialog();
                }
            });
        } else if (networkType == 7) {
            // Type 7 offers only ask and save. Every position reading adds one so the shared
            // four-entry mapping still applies.
            List<String> credentials = Lists.newArrayList();
            credentials.add(getString(R.string.ask_password));
            credentials.add(getString(R.string.save_password));
            ArrayAdapter<String> credentialsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, credentials.toArray(new String[credentials.size()]));
            credentialsSpinner.setAdapter(credentialsAdapter);
            credentialsSpinner.setSelection(savedCredentialPosition[0] >= credentials.size() ? 0 : savedCredentialPosition[0]);
            protocolLayout.setVisibility(View.GONE);
            modeLayout.setVisibility(View.GONE);
            connectionTypeLayout.setVisibility(View.GONE);
            domainLayout.setVisibility(View.GONE);
            domainEdit.setVisibility(View.GONE);
            encodingLayout.setVisibility(View.GONE);
            encryptionLayout.setVisibility(View.GONE);
            encryptionGroup.setVisibility(View.GONE);
            defaultPorts[0] = 22;
        }
        // Fills the port field from the mirror field, or with the current default if the mirror is
        // empty.
        portEdit.setText(Strings.isNullOrEmpty(port) ? String.valueOf(defaultPorts[0]) : port);
        // Keeps the mode mirror field in step with the radios, using the same 0 active and 1
        // passive values that buildNetwork writes.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mode = checkedId == R.id.mode_active ? 0 : 1;
            }
        });
        // Stores the localized string of the checked encryption radio, the form restoreFormValues
        // later compares against.
        encryptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                encryption = checkedId == R.id.encryption_implecit ? getString(R.string.implicit) : getString(R.string.explicit);
            }
        });

        // Attached only if the protocol spinner already has an adapter when this runs. The adapter
        // itself is created by the subtype 1 listener.
        if (protocolSpinner.getAdapter() != null)
            protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    protocol = getResources().getStringArray(R.array.ftps_protocols)[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        // Keeps showPassword in step with the checkbox. bindPasswordField later replaces this
        // listener with one that also switches the password display.
        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showPassword = isChecked;
            }
        });

        // The path, port and network name watchers only update their mirror fields. Changes to
        // them do not recompute canSave.
        pathEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                path = s.toString();
            }
        });
        portEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                port = s.toString();
            }
        });
        // Stores the raw position, then applies the type 7 shift before choosing visibility.
        // Example: for type 7, entry 0 becomes 1 (ask), so both user and password rows are shown.
        // Save validity is recomputed for the new choice.
        credentialsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int intposition, long id) {
                credentialsType = intposition;
                int position = intposition;
                if (networkType == 7)
                    position += 1;
                switch (position) {
                    case 0:
                        passwordLayout.setVisibility(View.GONE);
                        userNameLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        passwordLayout.setVisibility(View.VISIBLE);
                        userNameLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        passwordLayout.setVisibility(View.VISIBLE);
                        userNameLayout.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        passwordLayout.setVisibility(View.GONE);
                        userNameLayout.setVisibility(View.VISIBLE);
                        break;
                }
                updateSaveState(networkType, networkSubType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The domain watcher is attached only when the domain field is visible at setup time.
        // Types 2, 3, 4 and 7 hide it earlier in this method.
        if (domainEdit.getVisibility() == View.VISIBLE) {
            domainEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // updateSaveState reads the views directly, not the mirror fields, so updating
                    // domain after it makes no difference to the check.
                    updateSaveState(networkType, networkSubType);
                    domain = s.toString();
                }
            });
        }
        serverEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveState(networkType, networkSubType);
                server = s.toString();
            }
        });
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveState(networkType, networkSubType);
                userName = s.toString();
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveState(networkType, networkSubType);
                password = s.toString();
            }
        });
        networkNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                networkName = s.toString();
            }
        });
        // Every input control reports focus gains to focusListener, so lastFocusId always names
        // the most recently focused one.
        userNameEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnFocusChangeListener(focusListener);
        portEdit.setOnFocusChangeListener(focusListener);
        pathEdit.setOnFocusChangeListener(focusListener);
        domainEdit.setOnFocusChangeListener(focusListener);
        networkNameEdit.setOnFocusChangeListener(focusListener);
        serverEdit.setOnFocusChangeListener(focusListener);
        protocolSpinner.setOnFocusChangeListener(focusListener);
        connectionTypeSpinner.setOnFocusChangeListener(focusListener);
        credentialsSpinner.setOnFocusChangeListener(focusListener);
        modeGroup.setOnFocusChangeListener(focusListener);
        encryptionGroup.setOnFocusChangeListener(focusListener);
        showPasswordBox.setOnFocusChangeListener(focusListener);
    }

    /**
     * Recomputes canSave from the views. Domain text is required only when the domain field is
     * visible and the type is not 4, server text is always required, a user name is required
     * unless anonymous, and a password is required only when it is to be saved. Example: type 7
     * with entry 0 gives credential 1, so only server and user are needed.
     */
    private void updateSaveState(int networkType, int networkSubType) {
        boolean isAnonimus, isSavePassword;

        int credential = credentialsSpinner.getSelectedItemPosition();
        if (networkType == 7)
            credential += 1;
        switch (credential) {
            case 0:
                isAnonimus = true;
                isSavePassword = false;
                break;
            case 1:
                isAnonimus = false;
                isSavePassword = false;
                break;
            case 2:
                isAnonimus = false;
                isSavePassword = true;
                break;
            case 3:
                isAnonimus = false;
                isSavePassword = false;
                break;
            // Unknown positions count as non-anonymous with no saved password, so only a user name
            // and server are required.
            default:
                isAnonimus = false;
                isSavePassword = false;
                break;
        }
        boolean isCorrectDomain;
        boolean isServerCorrect;
        boolean isUserCorrect;
        boolean isPasswordCorrect;
        if (!(domainEdit.getVisibility() == View.GONE || networkType == 4)) {
            isCorrectDomain = !Strings.isNullOrEmpty(domainEdit.getText().toString());
        } else isCorrectDomain = true;
        isServerCorrect = !Strings.isNullOrEmpty(serverEdit.getText().toString());
        if (isAnonimus)
            isUserCorrect = true;
        else {
            isUserCorrect = !Strings.isNullOrEmpty(userNameEdit.getText().toString());
        }
        if (isAnonimus)
            isPasswordCorrect = true;
        else {
            if (!isSavePassword)
                isPasswordCorrect = true;
            else
                isPasswordCorrect = !Strings.isNullOrEmpty(passwordEdit.getText().toString());
        }
        canSave = isCorrectDomain && isServerCorrect && isUserCorrect && isPasswordCorrect;
        // Asks the framework to rebuild the menu, which runs onPrepareOptionsMenu with the new
        // canSave value.
        supportInvalidateOptionsMenu();
    }

    /**
     * Records the id of whichever registered control gains focus. Losing focus is ignored, so the
     * last gainer stays recorded.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                lastFocusId = v.getId();
            }
        }
    };

    /**
     * Create and return instance of NetworkSettings, which
     * is built from the ui
     *
     * @return {@link NetworkSettings} , which created by ui
     */
    public NetworkSettings buildNetwork() {
        // Reads the views, not the mirror fields, and fills a new NetworkSettings. Types 2 and 4
        // then reparse the server text into host and remote path, overriding the server, path and
        // name set earlier.
        NetworkSettings netSettings = new NetworkSettings();
        netSettings.setId(networkId);

        netSettings.setType(networkType);
        netSettings.setSubType(networkSubType);

        boolean isAnonimus, isSavePassword, isPasswordRequired;
        // Same mapping as in restoreFormValues, except that an unknown position is treated here as
        // a non-anonymous login that needs a password.
        int credential = credentialsSpinner.getSelectedItemPosition();
        if (netSettings.getType() == 7)
            credential += 1;
        switch (credential) {
            case 0:
                isAnonimus = true;
                isSavePassword = false;
                isPasswordRequired = false;
                break;
            case 1:
                isAnonimus = false;
                isSavePassword = false;
                isPasswordRequired = true;
                break;
            case 2:
                isAnonimus = false;
                isSavePassword = true;
                isPasswordRequired = true;
                break;
            case 3:
                isAnonimus = false;
                isSavePassword = false;
                isPasswordRequired = false;
                break;
            default:
                isAnonimus = false;
                isSavePassword = false;
                isPasswordRequired = true;
                break;
        }

        // If the trimmed name is blank, the untrimmed server text is used as the name.
        netSettings.setName(Strings.isNullOrEmpty(networkNameEdit.getText().toString().trim()) ? serverEdit.getText().toString() : networkNameEdit.getText().toString());

        netSettings.setDomain(domainEdit.getText().toString());

        netSettings.setServer(serverEdit.getText().toString().trim());

        // Backslashes become slashes, and doubled slashes are collapsed until none remain.
        // Example: "a\b//c" becomes "a/b/c".
        String path = pathEdit.getText().toString().replace("\\", "/").trim();
        while (path.contains("//")) {
            path = path.replaceAll("//", "/");
        }
        netSettings.setRemotePath(path);

        // Starts from the type's default port and keeps it when the field text does not parse,
        // including when the field is empty. The parse error is logged.
        int port = defaultPorts[0];
        try {
            port = Integer.parseInt(portEdit.getText().toString());
        } catch (NumberFormatException e) {
            Log.e("ConnectSettingsActivity", e.getMessage());
        }
        netSettings.setPort(port);

        // Mode and encryption are written for every type from the current radio states, including
        // types whose rows are hidden.
        int mode;
        if (((RadioButton) findViewById(R.id.mode_active)).isChecked()) {
            mode = 0;
        } else {
            mode = 1;
        }
        netSettings.setMode(mode);

        String encryption = ((RadioButton) findViewById(R.id.encryption_implecit)).isChecked() ?
                getString(R.string.implicit) : getString(R.string.explicit);
        netSettings.setEncryption(encryption);

        // A protocol is stored only for type 2 subtype 1, using the selected position in
        // ftps_protocols.
        if (netSettings.getType() == 2 && netSettings.getSubType() == 1) {
            String protocol = getResources().getStringArray(R.array.ftps_protocols)[protocolSpinner.getSelectedItemPosition()];
            netSettings.setProtocol(protocol);
        }
        netSettings.setEncoding("");
        netSettings.setAnonymous(isAnonimus);
        // Anonymous settings get no user name, password flags or password. For other settings, a
        // password that is not saved is not taken from the field; a fixed literal is stored
        // instead.
        if (!netSettings.isAnonymous()) {
            netSettings.setUserName(userNameEdit.getText().toString().trim());
            netSettings.setPasswordRequired(isPasswordRequired);
            netSettings.setSave(isSavePassword);
            netSettings.setPassword(isSavePassword ? passwordEdit.getText().toString().trim() : "password");
        }
        if (netSettings.getType() == 2) {
            netSettings.setSubType(connectionTypeSpinner.getSelectedItemPosition());
            String serverPath = serverEdit.getText().toString();
            serverPath = serverPath.replace("\\", "/").trim();
            while (serverPath.contains("//")) {
                serverPath = serverPath.replaceAll("//", "/");
            }
            if (serverPath.startsWith("ftp:")) {
                serverPath = serverPath.replaceFirst("ftp:", "");
            } else if (serverPath.contains(":")) {
                serverPath = serverPath.substring(serverPath.indexOf(":") + 1, serverPath.length());
            }
            if (serverPath.startsWith("/"))
                while (serverPath.startsWith("/")) {
                    serverPath = serverPath.replaceFirst("/", "");
                }
            String server = serverPath;
            if (serverPath.contains("/")) {
                server = serverPath.substring(0, serverPath.indexOf("/"));
                String serv = serverPath.substring(serverPath.indexOf("/"), serverPath.length());
                netSettings.setRemotePath(serv.trim());
            }
            netSettings.setServer(server);
            // A non-empty name field wins. Otherwise the parsed host becomes the name, replacing
            // the name chosen earlier.
            if (!Strings.isNullOrEmpty(networkNameEdit.getText().toString()))
                server = networkNameEdit.getText().toString();
            netSettings.setName(server);
        }
        // Same parsing for type 4, with "smb:" or "file:" prefixes removed. Example:
        // "\\host\share" becomes "//host/share", then "/host/share", then "host/share", giving
        // server "host" and remote path "/share".
        if (netSettings.getType() == 4) {
            String serverPath = serverEdit.getText().toString();
            serverPath = serverPath.replace("\\", "/").trim();
            while (serverPath.contains("//")) {
                serverPath = serverPath.replaceAll("//", "/");
            }
            if (serverPath.startsWith("smb:")) {
                serverPath = serverPath.replaceFirst("smb:", "");
            } else if (serverPath.startsWith("file:")) {
                serverPath = serverPath.replaceFirst("file:", "");
            } else if (serverPath.contains(":")) {
                serverPath = serverPath.substring(serverPath.indexOf(":") + 1, serverPath.length());
            }
            if (serverPath.startsWith("/"))
                while (serverPath.startsWith("/")) {
                    serverPath = serverPath.replaceFirst("/", "");
                }
            String server = serverPath;
            if (serverPath.contains("/")) {
                server = serverPath.substring(0, serverPath.indexOf("/"));
                String serv = serverPath.substring(serverPath.indexOf("/"), serverPath.length());
                netSettings.setRemotePath(serv.trim());
            }
            netSettings.setServer(server);
            if (!Strings.isNullOrEmpty(networkNameEdit.getText().toString()))
                server = networkNameEdit.getText().toString();
            netSettings.setName(server);
        }
        return netSettings;
    }

    /**
     * A NetworkStore.insert result of 0 counts as not saved. In that case no toast is shown and
     * the activity stays open. With needSetResult false, the activity closes with RESULT_CANCELED.
     */
    private void saveNetwork(NetworkSettings networkSettings, boolean needSetResult) {
        // On success the user sees a toast. When needSetResult is true, returnNetworkResult
        // reloads the new record and closes with RESULT_OK.
        int id = NetworkStore.insert(this, networkSettings);
        if (id != 0) {
            Toast.makeText(ConnectionSettingsActivity.this, R.string.connetion_saved, Toast.LENGTH_SHORT).show();
            if (needSetResult)
                returnNetworkResult(id, networkSettings.getName(), networkSettings.getType(), networkSettings.getSubType());
            else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Update existed connection information
     *
     * @param networkSettings completely new network settings
     */
    public void updateNetwork(NetworkSettings networkSettings) {
        // Only a successful update shows the toast and closes. The launching intent is returned
        // with the id and the mirror field networkName, not the name stored in the settings.
        if (NetworkStore.update(this, networkSettings)) {
            Toast.makeText(ConnectionSettingsActivity.this, R.string.connetion_properties_changed, Toast.LENGTH_SHORT).show();
            Intent intent = getIntent();
            intent.putExtra("network_id", networkId);
            intent.putExtra("network_name", networkName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Return NetworkSettings after making
     * request to {@link NetworkStore}.
     *
     * @param newNetworkId   id of the created connection
     * @param newNetworkName name of the created connection
     * @param netrokType     network type from {@link NetworkSettings}
     * @param networkSubType network sub type from {@link NetworkSettings}
     */
    public void returnNetworkResult(int newNetworkId, String newNetworkName, int netrokType, int networkSubType) {
        // Reloads the record by id, so the returned id and name are the stored values. The
        // password comes from the mirror field, and the type is sent as MainController's title
        // text rather than as a number.
        NetworkSettings netSettings = NetworkStore.load(this, newNetworkId);
        Intent intent = getIntent();
        intent.putExtra("network_id", netSettings.getId());
        intent.putExtra("network_name", netSettings.getName());
        intent.putExtra("password", password);
        intent.putExtra("network_type", MainController.getNetworkTypeTitle(this, netrokType, networkSubType));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Show dialog with scanning local network for available hosts
     */
    public void showScanDialog() {
        // Builds the host list dialog and wires the scan listener, filter and item click before
        // showing it, then starts the scan. The filter stays hidden until the first host arrives.
        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_scan_network, null);
        ListView listView = (ListView) v.findViewById(R.id.list);
        final EditText filter = (EditText) v.findViewById(R.id.edit_filter);
        filter.setVisibility(View.GONE);
        final ProgressBar progress = (ProgressBar) v.findViewById(R.id.scan_progress);
        final HostListAdapter adapter = new HostListAdapter(this);
        listView.setTextFilterEnabled(true);
        listView.setAdapter(adapter);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.scanning);
        dialogBuilder.setView(v);
        dialogBuilder.setPositiveButton(R.string.bookmarks_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopScan();
            }
        });
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopScan();
            }
        });

        // Scanner callbacks marshal work onto the UI thread with runOnUiThread. Adapter changes
        // and the filter updates synchronize on the activity so they do not overlap.
        SmbHostScanner.ScanListener callback = new SmbHostScanner.ScanListener() {
            @Override
            public synchronized void onHostFound(final ScannedHost address) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ConnectionSettingsActivity.this) {
                            adapter.addAddress(address);
                            if (filter.getVisibility() == View.GONE)
                                filter.setVisibility(View.VISIBLE);
                        }
                    }

                });
            }

            @Override
            public void onScanFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        };

        // The dialog is created before the click listener, which needs it to cancel the dialog.
        final AlertDialog dialogScan = dialogBuilder.create();
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                synchronized (ConnectionSettingsActivity.this) {

                    adapter.setFiltering(!Strings.isNullOrEmpty(s.toString()));
                    adapter.getFilter().filter(s.toString());
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A picked host is written into the server field, where the watcher updates the
                // mirror field and save state. Cancelling the dialog triggers its cancel listener,
                // which stops the scan.
                ScannedHost address = adapter.getAddress(position);
                if (address != null) {
                    serverEdit.setText(address.host);
                }
                dialogScan.cancel();
            }
        });
        // The dialog is shown before the scan starts, so the first results already have a visible
        // list.
        dialogScan.show();
        startScan(callback);
    }

    /**
     * Start thread with scannig local network
     *
     * @param scanListener {@link SmbHostScanner.ScanListener}
     */
    public void startScan(SmbHostScanner.ScanListener scanListener) {
        // Creates a new scanner on every call and replaces the field, so stopScan acts only on the
        // most recent one.
        scanner = new SmbHostScanner(this, scanListener);
        scanner.start();
    }

    /**
     * Stop work of thread, which scanning local network
     */
    public void stopScan() {
        // Does nothing if no scan has been started. Otherwise it calls both interrupt and cancel
        // on the scanner.
        if (scanner != null) {
            scanner.interrupt();
            scanner.cancel();
        }
    }

    /**
     * Check if local network is available
     *
     * @return true, if user have network connection,
     * false else
     */
    public boolean hasNetworkConnection() {
        // Returns true when NetworkUtils reports a network. Otherwise it shows a notice whose OK
        // button only closes it, and returns false.
        if (NetworkUtils.isNetworkAvailable(this))
            return true;
        else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.no_network_connection);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialogBuilder.create().show();
            return false;
        }
    }

}
