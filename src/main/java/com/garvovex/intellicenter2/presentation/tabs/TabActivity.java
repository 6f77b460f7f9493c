/*
 * Shows a tabbed dashboard whose pages are built from entity buckets passed as JSON strings in the
 * launching intent. onCreate decodes the chosen bucket and the full list, may merge or drop a
 * leading bucket, then builds the pager and sliding tabs and selects the tab that matches the
 * chosen bucket. While resumed, the activity is registered on the UI event bus and handles logoff,
 * communication-status and service-mode events. It also handles the tablet settings menu item,
 * user management and switching pools, and reports each user interaction to the connection-status
 * singleton.
 */
package com.garvovex.intellicenter2.presentation.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.LogoffMessageEvent;
import com.garvovex.intellicenter2.application.bus.events.NotificationMessageEvent;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.adapter.EntityBucket;
import com.garvovex.intellicenter2.presentation.adapter.EntityBucketType;
import com.garvovex.intellicenter2.presentation.adapter.TabAdapter;
import com.garvovex.intellicenter2.presentation.base.BaseActivity;
import com.garvovex.intellicenter2.presentation.connections.ConnectionsActivity;
import com.garvovex.intellicenter2.presentation.manageUsers.UserListActivity;
import com.garvovex.intellicenter2.presentation.settings.InstallationSettingsFragment;
import com.garvovex.intellicenter2.presentation.settings.InstallationSettingsTabletFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.service.ConnectionStatus;
import com.garvovex.intellicenter2.util.SlidingTabLayout;
import com.garvovex.intellicenter2.util.Utilities;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;

import timber.log.Timber;

@SuppressWarnings("ALL")
public class TabActivity extends BaseActivity {

	/**
	 * Same key that onCreate reads the bucket list from.
	 */
	public static final String ARG_BUCKETS = "buckets";

	@Override
	protected int getMenuResId() {
		return R.menu.dashboard_other;
	}

	public TabAdapter dashboardAdapter;
	ViewPager pager;
	SlidingTabLayout tabs;
	/**
	 * Decoded from the intent's "chosen_bucket" extra; decides which tab is selected first.
	 */
	public EntityBucket chosenBucket;
	/**
	 * Decoded from the intent, then grouped and deduplicated before the adapter is built, so tab
	 * positions refer to the adjusted list.
	 */
	public ArrayList<EntityBucket> allBuckets;

	TextView toolbarTitle;
	ImageView ivBack;

	@SuppressWarnings("serial")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dashboard);
		postCreate();
		Gson gson = new Gson();
		String chosenBucketBunny = getIntent().getStringExtra("chosen_bucket");
		// The intent must carry this extra, because the tab-matching loop below dereferences
		// chosenBucket.
		chosenBucket = gson.fromJson(chosenBucketBunny, EntityBucket.class);

		gson = new Gson();
		String BucketsBunny = getIntent().getStringExtra("buckets");
        // The anonymous TypeToken subclass keeps the generic list type, so Gson builds
        // EntityBucket elements instead of generic maps.
        Type type = new TypeToken<ArrayList<EntityBucket>>() {
        }.getType();
        allBuckets = gson.fromJson(BucketsBunny, type);

        toolbarTitle =findViewById(R.id.toolbar_title);
		ivBack = findViewById(R.id.ivBack);
        // Falls back to the home title string when no property name has been saved under that key.
        String prop = getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("last_connected_property", getString(R.string.title_activity_home));
        toolbarTitle.setText(prop);

        ivBack.setOnClickListener(v -> onBackPressed());

        // Grouping runs before deduplication, and both run before TabAdapter gets the list.
        allBuckets = groupBody(allBuckets);
		removeDuplicates();

		// pager setup
		dashboardAdapter = new TabAdapter(getSupportFragmentManager(), allBuckets);
		pager = findViewById(R.id.container);
		pager.setAdapter(dashboardAdapter);

		tabs = findViewById(R.id.tabs);
		// The colorizer ignores the position, so every tab indicator gets the same colour.
		tabs.setCustomTabColorizer(position -> getResources().getColor(R.color.garvovex_bright_blue));
		tabs.setViewPager(pager);

		// A tab matches when its title equals the chosen type's enum name ignoring case, or, for a
		// BODY bucket, equals its first entity's name. For example, a chosen type PUMPS selects a
		// tab titled "Pumps". With no match, selected_position stays 0.
		for (int j = 0; j < dashboardAdapter.getCount(); j++) {
			String tabname = dashboardAdapter.getPageTitle(j).toString();
			String bodyName = "";
			if (chosenBucket.getFirstEntity() != null
					&& chosenBucket.getEntityBucketType().equals(EntityBucketType.BODY)) {
				bodyName = chosenBucket.getFirstEntity().getName();
			}
			if (tabname.equalsIgnoreCase(chosenBucket.getEntityBucketType().name()) || tabname.equals(bodyName)) {
				selected_position = j;
				break;
			}
		}

		pager.setCurrentItem(selected_position);
	}

	/**
	 * When the first two buckets are both BODY buckets, the first is dropped and the second body's
	 * tab is kept. Because it reads indexes 0 and 1, the list must hold at least two buckets.
	 */
	private void removeDuplicates() {
		// REMOVE DUPLICATES IF NECESSARY
		if (allBuckets.get(0).getEntityBucketType() == EntityBucketType.BODY && allBuckets.get(1).getEntityBucketType() == EntityBucketType.BODY) {
			allBuckets.remove(0);
		}

	}

	/**
	 * Only for lists of more than eight buckets: if the second bucket's first entity is named
	 * "Spa", that entity is appended to the first bucket's entities and the second bucket is
	 * removed. For example, nine buckets become eight, with the spa folded into the first tab.
	 */
	private ArrayList<EntityBucket> groupBody(ArrayList<EntityBucket> buckets) {
		if (buckets.size() > 8) {
			if(buckets.get(1).getFirstEntity().getName().equals("Spa")){
				buckets.get(0).getEntities().add(buckets.get(1).getFirstEntity());
				buckets.remove(1);
			}
		}
		return buckets;
	}

    /**
     * Lets page content move the pager to another tab by index.
     */
    public void go_to_another_tab(int new_tab_index) {pager.setCurrentItem(new_tab_index);}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			// ONLY FOR TABLETS
			if (Utilities.isTablet(this)) {
				FragmentManager fm = getSupportFragmentManager();

				FragmentManager.BackStackEntry last = null;
				// last stays null on an empty back stack, so the fragment is pushed in that case.
				int fmCount = fm.getBackStackEntryCount();
				if (fmCount > 0) {
					last = fm.getBackStackEntryAt(fmCount - 1);
				}
				// The fragment is skipped if the top back-stack entry already has the settings
				// name, which avoids stacking the same screen twice.
				if (last == null || !InstallationSettingsFragment.NAME.equals(last.getName())) {
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					InstallationSettingsTabletFragment fragment = new InstallationSettingsTabletFragment();
					fragmentTransaction.replace(R.id.container_details, fragment);
					fragmentTransaction.addToBackStack(InstallationSettingsFragment.NAME);
					fragmentTransaction.commit();
				} else {
					return super.onOptionsItemSelected(item);
				}
			} else {
				return super.onOptionsItemSelected(item);
			}
			// The item is consumed only on the path that committed the fragment transaction.
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits bus events to the time the activity
		// is in the foreground.
		BusProvider.getUInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any failure to unregister, for example when this instance was never registered, is
		// ignored.
		try{
			BusProvider.getUInstance().unregister(this);
		}catch (Exception e){
			// Noop
		}

	}

	@Subscribe
	public void logoffEvent(LogoffMessageEvent event) {
		Timber.d("======= logoff event" + event.toString());
		handleLogoff(event.getMessage());
	}

	@Subscribe
	public void notificationMessageEventAvailable(NotificationMessageEvent event) {
		// Messages are matched by exact text; any other message is ignored.
		if (event.getMessage().equals("IntelliCenter is not responding.")) {
			if (toolbarMenu != null) {
				MenuItem item = toolbarMenu.findItem(R.id.action_lost_communication);
				if (item != null) {
					// The menu item and flag are updated on the UI thread. communicationStatus
					// runs only on the first not-responding event after a reset.
					runOnUiThread(() -> {
						item.setVisible(true);
						if (waitLogoffDialogShownOnce) {
							return;
						}
						waitLogoffDialogShownOnce = true;
						communicationStatus();
					});
				}
			}
		} else if (event.getMessage().equals("IntelliCenter is responding.")) {
			if (toolbarMenu != null) {
				MenuItem item = toolbarMenu.findItem(R.id.action_lost_communication);
				if (item != null) {
					// The responding message hides the item and clears the flag, so the next
					// not-responding event shows the dialog again.
					runOnUiThread(() -> {
						item.setVisible(false);
						waitLogoffDialogShownOnce = false;
					});
				}
			}
		}
	}

	private int selected_position = 0;
	/**
	 * Guards against repeated not-responding events each opening communicationStatus.
	 */
	private boolean waitLogoffDialogShownOnce = false;

	@Subscribe
	public void onNotifyListEvent(NotifyListEvent event) {
		try {
			// Each entity with this object name whose SERVICE parameter (AUTO when absent) is
			// MANUAL or TIMOUT triggers a logoff with the service-mode message. An exception
			// anywhere ends the scan silently.
			for (Entity entity : event.entities) {
				if (entity.getObjectName().equals("_5451")) {
					String service = entity.getParamString("SERVICE", "AUTO");
					if (service.equals("MANUAL") || service.equals("TIMOUT")) {
						handleLogoff("Service Mode is active.");
					}
				}
			}
		} catch (Exception e) {
			// Noop
		}
	}

	@Override
	public void handleMangeUsers() {
		Security sc = new Security(this);
		// Only administrators reach the user list; everyone else gets a toast.
		if(sc.isAdmin()){
			Intent intent = new Intent(this, UserListActivity.class);
			startActivity(intent);
		}else{
			Toast.makeText(this, "Sorry.  Only Administrators can Manage Users.", Toast.LENGTH_LONG).show();
		}
	}

	public void handleMangePools(){
		Intent intent = new Intent(this, ConnectionsActivity.class);
		// Together with finish(), these flags leave this dashboard off the back stack when
		// returning to the connections list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch or key interaction is reported, for the connection-status singleton's use.
		ConnectionStatus.getInstance().userActionDetected();
	}

}
