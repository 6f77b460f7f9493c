/*
 * Hosts the tabs for one configuration category, chosen by the string extra that getStartIntent
 * sets and matched against SystemConfigurationAdapter's constants. setupBuckets must run before
 * setupTabs, because the tab adapter and the offscreen page limit are both built from the buckets
 * list. The same list drives the floating action button, which opens an add screen for the bucket
 * type of the current tab. While resumed, the activity listens for logoff on the Otto bus and
 * keeps a red badge on the notifications menu item in step with the stored status messages.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.LogoffMessageEvent;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.adapter.EntityBucket;
import com.garvovex.intellicenter2.presentation.adapter.EntityBucketType;
import com.garvovex.intellicenter2.presentation.applicationSettings.NotificationsActivity;
import com.garvovex.intellicenter2.presentation.manageUsers.UserPoolsActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.chemistry.ChemistryConfigureActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitFeatures.CircuitFeaturesConfigureActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitGroups.CircuitGroupConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaterGroups.HeaterGroupConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaters.HeaterAddActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.pumps.AddNewPumpActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.remotes.RemotesConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.presentation.view.SpaRemotesDialogFragment;
import com.garvovex.intellicenter2.util.DialogFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The primary activity supporting all configuration tabs. Tab and fragment creation happens during activity creation.
 * Additionally, options menu manipulation happens here, as well as push message reaction that results from user actions
 * within the System Configuration tabbed group.
 */

public class SystemConfigurationTabActivity extends NextGenActivity {
    private ViewPager pager;
    private SystemConfigurationTabAdapter adapter;
    private Menu toolbarMenu;
    private CoordinatorLayout root;
    /**
     * True when every stored remote has ENABLE other than OFF. refreshViews and the remotes menu
     * action each recompute it, by different rules, before using it.
     */
    private boolean allRemotesAreEnabled = false;

    private FloatingActionButton floatingActionButton;
    /**
     * Number of status messages whose MODE is not "2"; checkForStatusMessages writes it and its
     * delayed badge update reads it.
     */
    private int badgeCount = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Object names of status messages whose SHOMNU is ON, each added at most once.
     */
    private final ArrayList<Object> statusMessagesMemory = new ArrayList<>();

    /**
     * One bucket per tab, in tab order; the pager's current index picks the bucket for the
     * floating action button.
     */
    private final ArrayList<EntityBucket> buckets = new ArrayList<>();

    /**
     * Builds the intent that opens this activity for one category. setupBuckets reads the value
     * back, and it should be one of SystemConfigurationAdapter's constants.
     */
    public static Intent getStartIntent(Context context, String configurationType) {
        Intent intent = new Intent(context, SystemConfigurationTabActivity.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.EXTRA_CONFIGURATION_TYPE", configurationType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_configuration_tabs);

        setupButtons();
        setupBuckets();
        setupToolbar();
        setupTabs();

    }

    private void setupButtons() {
        root = (CoordinatorLayout) findViewById(R.id.root);

        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(view -> {
            // The pager index equals the bucket's index because the tab adapter is built from this
            // same list.
            EntityBucketType bucketType = buckets.get(pager.getCurrentItem()).getEntityBucketType();
            switch (bucketType) {
                // COVERS, VALVES, BODY and NOTIFICATIONS have empty cases and do nothing on a
                // click. PERSONAL_INFO, LOCATION, CIRCUITS, ADVANCED_SETTINGS and SECURITY only
                // show a toast saying they cannot be created.
                case COVERS:
                    break;
                case PUMPS:
                    startActivity(new Intent(this, AddNewPumpActivity.class));
                    break;
                case REMOTES:
                    startActivity(new Intent(this, RemotesConfigurationActivity.class));
                    break;
                case CIRCUITS_FEATURES:
                    startActivity(new Intent(this, CircuitFeaturesConfigureActivity.class));
                    break;
                case PERSONAL_INFO:
                    Toast.makeText(this, "Cannot create personal info", Toast.LENGTH_SHORT).show();
                    break;
                case LOCATION:
                    Toast.makeText(this, "Cannot create location", Toast.LENGTH_SHORT).show();
                    break;
                case VALVES:
                    break;
                case BODY:
                    break;
                case CIRCUITS:
                    Toast.makeText(this, "Cannot create circuits", Toast.LENGTH_SHORT).show();
                    break;
                case CIRCUIT_GROUP:
                    startActivity(new Intent(this, CircuitGroupConfigurationActivity.class));
                    break;
                case CHEMISTRY:
                    startActivity(new Intent(this, ChemistryConfigureActivity.class));
                    break;
                case HEATERS:
                    // A heater can be added only when the DB holds at least one body; otherwise an
                    // error snackbar is shown on the root layout.
                    if (((NextGenApplication) getApplication()).getDB().getAllBodies().size() > 0) {
                        startActivity(new Intent(this, HeaterAddActivity.class));
                    } else {
                        DialogFactory.showErrorSnackBar(this, root, "Please, Create Body !!!").show();
                    }
                    break;
                case HEATER_GROUPS:
                    startActivity(new Intent(this, HeaterGroupConfigurationActivity.class));
                    break;
                case ADVANCED_SETTINGS:
                    Toast.makeText(this, "Cannot create advanced settings", Toast.LENGTH_SHORT).show();
                    break;
                case NOTIFICATIONS:
                    break;
                case SECURITY:
                    Toast.makeText(this, "Cannot create security", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        });
    }

    private void setupBuckets() {
        // A type not listed in the switch adds no bucket, which leaves the tab list empty.
        String configurationType = (String) getIntent().getSerializableExtra("com.garvovex.intellicenter2.extra.EXTRA_CONFIGURATION_TYPE");
        Security security = new Security(this);
        // Switching on a null string throws NullPointerException, so the extra must be present.
        switch (configurationType) {
            case SystemConfigurationAdapter.GENERAL_SETTINGS:
                buckets.add(new EntityBucket(EntityBucketType.PERSONAL_INFO));
                buckets.add(new EntityBucket(EntityBucketType.LOCATION));
                buckets.add(new EntityBucket(EntityBucketType.NOTIFICATIONS));
                // Optional tabs depend on the Security checks, so one category can show a
                // different number of tabs for different users; General Settings, for example, has
                // three to five.
                if (security.hasAdvancedSettingsAccess()) {
                    buckets.add(new EntityBucket(EntityBucketType.ADVANCED_SETTINGS));
                }
                if (security.isAdmin() || security.isLocal()) {
                    buckets.add(new EntityBucket(EntityBucketType.SECURITY));
                }
                break;
            case SystemConfigurationAdapter.CIRCUITS:
                buckets.add(new EntityBucket(EntityBucketType.CIRCUITS));
                if (security.hasFeaturesAccess()) {
                    buckets.add(new EntityBucket(EntityBucketType.CIRCUITS_FEATURES));
                }
                if (security.hasGroupsAccess()) {
                    buckets.add(new EntityBucket(EntityBucketType.CIRCUIT_GROUP));
                }
                break;
            case SystemConfigurationAdapter.BODIES:
                buckets.add(new EntityBucket(EntityBucketType.BODY));
                break;
            case SystemConfigurationAdapter.CHEMISTRY:
                buckets.add(new EntityBucket(EntityBucketType.CHEMISTRY));
                break;
            case SystemConfigurationAdapter.OTHER_EQUIPMENT:
                buckets.add(new EntityBucket(EntityBucketType.VALVES));
                buckets.add(new EntityBucket(EntityBucketType.HEATERS));
                buckets.add(new EntityBucket(EntityBucketType.HEATER_GROUPS));
                buckets.add(new EntityBucket(EntityBucketType.COVERS));
                break;
            case SystemConfigurationAdapter.PUMPS:
                buckets.add(new EntityBucket(EntityBucketType.PUMPS));
                break;
            case SystemConfigurationAdapter.REMOTES:
                buckets.add(new EntityBucket(EntityBucketType.REMOTES));
                break;
        }
    }

    private void setupToolbar() {
        // set Toolbar color
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.system_configuration));
        setSupportActionBar(toolbar);

        // The title colour shows whether the saved preference marks the connection as local or
        // remote.
        if (PreferenceSettings.getInstance(this).isLocalConnection())
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_local));
        else
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
    }

    private void setupTabs() {
        // The adapter gets the same buckets list, so each bucket becomes one page.
        adapter = new SystemConfigurationTabAdapter(getSupportFragmentManager(), buckets);

        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(adapter);
        // The limit equals the number of tabs, so no page is destroyed when the user swipes away
        // from it.
        pager.setOffscreenPageLimit(buckets.size());

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // TabLayout builds one tab per pager page, labelled by the adapter's page titles.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getUInstance().register(this);
        invalidateOptionsMenu();  //force call OnCreateOptionsMenu

        // The badge is recomputed on each resume, so status messages stored while the activity was
        // away are shown.
        checkForStatusMessages();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with registering in onResume, so logoff events arrive only
        // while the activity is resumed.
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void logoffEvent(LogoffMessageEvent event) {
        Timber.d("======= logoff event" + event.toString());
        handleLogoff(event.getMessage());
    }

    /**
     * The remotes menu item offers to disable when every stored remote has ENABLE not equal to
     * OFF, which includes having no remotes at all, and offers to enable otherwise.
     */
    private void refreshViews() {
        List<Entity> remotes = getDB().getAllRemotes();
        allRemotesAreEnabled = true;
        for (Entity remote : remotes) {
            if (remote.getParamString("ENABLE").equals("OFF")) {
                allRemotesAreEnabled = false;
                break;
            }
        }

        //set label for the menu
        try {
            // toolbarMenu is null until onCreateOptionsMenu runs, and findItem returns null for a
            // missing item; the catch logs such an exception rather than letting it escape.
            MenuItem menuItem = toolbarMenu.findItem(R.id.enable_disable_spa_sides_remotes);
            if (allRemotesAreEnabled)
                menuItem.setTitle(getString(R.string.disable_spa_sides_remotes));
            else
                menuItem.setTitle(getString(R.string.enable_spa_sides_remotes));
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
        checkForStatusMessages();


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_installation_settings, menu);
        // The inflated menu is kept so the badge and the remotes label can find their items later.
        toolbarMenu = menu;
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection

        Security sec = new Security(this);
        switch (item.getItemId()) {
            case android.R.id.home:
                handleLogin();
                return true;
            case R.id.action_notifications:
                Intent notificationsActivityIntent = new Intent(this, NotificationsActivity.class);
                startActivity(notificationsActivityIntent);
                return true;
            case R.id.enable_disable_spa_sides_remotes:
                if (sec.hasSystemConfigAccess()) {
                    // This check is the reverse of refreshViews: the dialog is told remotes are
                    // enabled if at least one has ENABLE equal to ON, and with no remotes it gets
                    // false.
                    List<Entity> remotes = getDB().getAllRemotes();
                    allRemotesAreEnabled = false;
                    for (Entity remote : remotes) {
                        if (remote.getParamString("ENABLE").equals("ON")) {
                            allRemotesAreEnabled = true;
                            break;
                        }
                    }

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    SpaRemotesDialogFragment spaDialog = SpaRemotesDialogFragment.newInstance(allRemotesAreEnabled);
                    // With the transaction on the back stack, Back pops the dialog through the
                    // fragment manager.
                    transaction.addToBackStack(null);
                    spaDialog.show(transaction, "remotes_dialog");
                } else {
                    Toast.makeText(getApplication(), "Sorry.. You do not have permission to enable/disable remotes", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_manageUsers:
                // User management is refused on a local connection before any permission is
                // checked.
                if (PreferenceSettings.getInstance(this).isLocalConnection()) {
                    Toast.makeText(getApplication(), "Not Supported In Local Mode", Toast.LENGTH_LONG).show();
                } else {
                    if (sec.hasUserPortalAccess()) {
                        handleMangeUsers();
                    } else {
                        Toast.makeText(getApplication(), "Sorry.. You do not have permission to access the User Portal", Toast.LENGTH_LONG).show();
                    }
                }
                return true;

            case R.id.action_managePools:
                startActivity(new Intent(this, UserPoolsActivity.class));
                return true;

            case R.id.action_manageInstallations:
                handleConnections();
                return true;


            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The count is taken now, but the badge is drawn 500 ms later and reads badgeCount and
     * toolbarMenu as they stand then. If the menu is still null, the exception is swallowed and
     * the badge is left unchanged.
     */
    private void checkForStatusMessages() {
        List<Entity> statusMessages = getDB().getAllStatusMessages();
        badgeCount = getAlertsWarningsAndErrorsCount(statusMessages);
        handler.postDelayed(() -> {
            try {
                // A count of zero removes the badge from the notifications item; a positive count
                // draws it in red on the bell icon with corner 15.
                if (badgeCount > 0) {
                    ActionItemBadge.update(this, toolbarMenu.findItem(R.id.action_notifications), getResources().getDrawable(R.drawable.ic_bell),
                            ActionItemBadge.BadgeStyles.RED.getStyle().setCorner(15), badgeCount);
                } else {
                    ActionItemBadge.update(toolbarMenu.findItem(R.id.action_notifications), null);
                }
            } catch (Exception e) {
            }
        }, 500);
        for (Entity status : statusMessages) {
            // Only messages with SHOMNU equal to ON are remembered, by object name, and the
            // contains check keeps each name once.
            if (status.getParamString("SHOMNU").equals("ON")) {
                if (!statusMessagesMemory.contains(status.getObjectName())) {
                    statusMessagesMemory.add(status.getObjectName());
                }
            }
        }
    }

    private int getAlertsWarningsAndErrorsCount(List<Entity> statusMessages) {
        int count = 0;
        for (Entity statusMessage : statusMessages) {
            // The second argument gives "" as the fallback for a missing MODE, which is not "2"
            // and so counts. For example, MODE values 1, 2 and missing give a count of 2.
            if (!statusMessage.getParamString("MODE", "").equals("2")) {
                count++;
            }
        }

        return count;
    }

    /**
     * Gives callers the floating action button set up in setupButtons.
     */
    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }
}
