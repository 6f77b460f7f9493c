/*
 * Base for activities that share a toolbar and options menu. A subclass calls postCreate after
 * setContentView to set up the toolbar, coloured by connection type, and supplies its menu through
 * getMenuResId. onCreateOptionsMenu inflates that menu, hides the status items and colours the
 * delete-account title; onOptionsItemSelected routes each item to a screen, a dialog or an
 * inherited handler. On each resume, checkForStatusMessages counts status messages for the
 * notification badge and records names flagged for the menu, and the connection status is told of
 * user activity.
 */
package com.garvovex.intellicenter2.presentation.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.applicationSettings.ApplicationContactusActivity;
import com.garvovex.intellicenter2.presentation.applicationSettings.ApplicationSettingsActivity;
import com.garvovex.intellicenter2.presentation.applicationSettings.NotificationsActivity;
import com.garvovex.intellicenter2.presentation.login.LoginActivity;
import com.garvovex.intellicenter2.presentation.manageUsers.UserPoolsActivity;
import com.garvovex.intellicenter2.presentation.settings.ConnectionLogActivity;
import com.garvovex.intellicenter2.presentation.settings.InstallationSettingsActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.presentation.view.SpaRemotesDialogFragment;
import com.garvovex.intellicenter2.service.ConnectionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that provides a toolbar and the shared options menu.
 */
public abstract class BaseActivity extends NextGenActivity {

  /**
   * Recomputed each time the remotes dialog opens: true when at least one remote has ENABLE "ON".
   */
  private boolean allRemotesAreEnabled = false;

  public static final String DELETE_ACCOUNT_URL = "https://www.vendor.example/en-us/landing-pages/app-account-deletion-form.html";

  /**
   * Kept from onCreateOptionsMenu so the delayed badge update can find the notifications item;
   * null until the menu is created.
   */
  public Menu toolbarMenu;
  /**
   * -1 until the first status check.
   */
  private int badgeCount = -1;

  /**
   * Bound to the main looper so the delayed badge update runs on the UI thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Object names of status messages flagged SHOMNU "ON"; each name is added at most once.
   */
  private final ArrayList<Object> statusMessagesMemory = new ArrayList<>();


  /**
   * Must be called after super.onCreate and after setContentView is called.
   */
  protected void postCreate() {
    setupToolbar();
  }


  private void setupToolbar() {

    // The layout set before postCreate must contain a toolbar with id tool_bar.
    Toolbar toolbar = findViewById(R.id.tool_bar);
    setSupportActionBar(toolbar);

    if (PreferenceSettings.getInstance(this).isLocalConnection()) {
      toolbar.setTitleTextColor(getResources().getColor(R.color.connection_local));
    } else {
      toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The badge is recomputed every time the screen returns to the foreground.
    checkForStatusMessages();

    ConnectionStatus.getInstance().userActionDetected();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {

    getMenuInflater().inflate(getMenuResId(), menu);

    //hide the status icons initially
    toolbarMenu = menu;
    if (toolbarMenu != null) {

      // Not every menu resource has these items, hence the null checks; lost-communication and
      // update-progress start hidden.
      MenuItem menuItem = toolbarMenu.findItem(R.id.action_lost_communication);
      if (menuItem != null) menuItem.setVisible(false);

      MenuItem delItem = toolbarMenu.findItem(R.id.action_delete_account);
      if (delItem != null) {
        // Create a SpannableString from the title string
        SpannableString spannableTitle = new SpannableString(getString(R.string.action_delete_account));

        // Apply a ForegroundColorSpan to change the color of the text
        spannableTitle.setSpan(new ForegroundColorSpan(getColor(R.color.dark_red)), 0, spannableTitle.length(), 0 /* flags */);

        // Set the SpannableString as the title of the MenuItem
        delItem.setTitle(spannableTitle);
      }

      menuItem = toolbarMenu.findItem(R.id.action_ota_progess);
      if (menuItem != null) menuItem.setVisible(false);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean toReturn = true;
    // Created per selection; only the manage-users and remotes cases consult it.
    final Security security = new Security(this);

    switch (item.getItemId()) {

      case R.id.action_lost_communication:
        communicationStatus();
        break;

      case R.id.action_logoff:
        handleLogoff("");
        break;

      case R.id.action_managePools:
        startActivity(new Intent(this, UserPoolsActivity.class));
        break;

      case R.id.action_manageInstallations:
        handleConnections();
        break;

      case R.id.action_manageUsers:
        // The local-connection check comes first, so even an administrator gets the local-mode
        // toast.
        if (PreferenceSettings.getInstance(this).isLocalConnection()) {
          Toast.makeText(getApplication(), "Not Supported In Local Mode", Toast.LENGTH_LONG).show();
        } else if (security.isAdmin()) {
          handleMangeUsers();
        } else {
          Toast.makeText(getApplication(), "Sorry.  Only Administrators can Manage Users.", Toast.LENGTH_LONG).show();
        }
        break;

      case R.id.action_settings:
        startActivity(new Intent(this, InstallationSettingsActivity.class));
        break;

      case R.id.action_connection_log:
        startActivity(new Intent(this, ConnectionLogActivity.class));
        break;

      case R.id.action_about:
        startActivity(new Intent(this, ApplicationSettingsActivity.class));
        break;

      case R.id.action_contact_us:
        startActivity(new Intent(this, ApplicationContactusActivity.class));
        break;

      case R.id.action_notifications:
        startActivity(new Intent(this, NotificationsActivity.class));
        break;

      case R.id.enable_disable_spa_sides_remotes:
        if (security.hasSystemConfigAccess()) {
          List<Entity> remotes = getDB().getAllRemotes();
          // Reset before each scan; the loop stops at the first remote whose ENABLE is "ON".
          allRemotesAreEnabled = false;

          for (final Entity remote : remotes) {
            if (remote.getParamString("ENABLE").equals("ON")) {
              allRemotesAreEnabled = true;
              break;
            }
          }

          FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
          // passes whether any remote is currently enabled
          SpaRemotesDialogFragment dialog = SpaRemotesDialogFragment.newInstance(allRemotesAreEnabled);
          // Added to the back stack so Back dismisses the dialog.
          transaction.addToBackStack(null);
          dialog.show(transaction, "remotes_dialog");

        } else {
          Toast.makeText(getApplication(), "Sorry.. You do not have permission to enable/disable remotes", Toast.LENGTH_LONG).show();
        }
        break;

      case R.id.action_delete_account:
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(DELETE_ACCOUNT_URL));
        startActivity(i);
        break;

      case android.R.id.home:
        // The home button goes to handleLogin rather than to default up navigation.
        handleLogin();
        break;

      case R.id.action_ota_progess:
        showOtaProgessMessage();
        break;

      default:
        // Unhandled ids fall through to the superclass, whose result is returned.
        toReturn = super.onOptionsItemSelected(item);
    }

    return toReturn;
  }


  /**
   * Return resource to represent the desired menu for this activity.
   *
   * @return R.menu id
   */
  protected abstract int getMenuResId();


  /**
   * OK opens the login screen, and finishAffinity closes this activity and those below it in the
   * task.
   */
  private void showOtaProgessMessage() {
    final AlertDialog alert = new AlertDialog.Builder(this).create();
    alert.setTitle("Install in Progress");
    alert.setMessage("The Intellicenter system is installing the update and will reboot. The app will log off now.");

    DialogInterface.OnClickListener listener = (dialog, which) -> {
      dialog.dismiss();
      startActivity(new Intent(BaseActivity.this, LoginActivity.class));
      finishAffinity();
    };

    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", listener);
    alert.show();
  }

  public void communicationStatus() {
    AlertDialog alert = new AlertDialog.Builder(this).create();
    alert.setTitle("Alert");
    alert.setIcon(R.drawable.error_icon);
    alert.setMessage("IntelliCenter is not responding. Wait or Logoff?");

    // "Wait" sets the user-bypass flag; "Logoff" records the disconnect time and then logs off
    // with a message.
    android.content.DialogInterface.OnClickListener purgeHandler = (dialog, which) -> {
      ConnectionStatus.getInstance().setLogoffBypassedByUser(true);
      dialog.dismiss();
    };

    android.content.DialogInterface.OnClickListener logoffHandler = (dialog, which) -> {
      dialog.dismiss();
      ConnectionStatus.getInstance().setUngracefulExitDisconnectTime();
      handleLogoff("User logged off. IntelliCenter not responding.");
    };

    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Wait", purgeHandler);
    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Logoff", logoffHandler);

    // Any exception from show, such as when the window can no longer host a dialog, is swallowed.
    try {
      alert.show();
    } catch (Exception e) {
      // ignored
    }
  }


  public void checkForStatusMessages() {

      // The count is computed now but applied 500 ms later. If toolbarMenu or the item is still
      // null then, the exception is caught and the update is dropped.
      List<Entity> tmp = getDB().getAllStatusMessages();
      badgeCount = getAlertsWarningsAndErrorsCount(tmp);
      handler.postDelayed(() -> {
          try {
              // A zero count leaves the icon as is. The dashboard menu swaps in a badged icon;
              // other menus draw a red numbered badge with corner 15.
              if (badgeCount > 0) {
                  if (getMenuResId() == R.menu.dashboard) {
                      toolbarMenu.findItem(R.id.action_notifications).setIcon(R.drawable.ic_notifications_badge);
                  } else {
                      ActionItemBadge.update(this, toolbarMenu.findItem(R.id.action_notifications), getResources().getDrawable(R.drawable.ic_bell), ActionItemBadge.BadgeStyles.RED.getStyle().setStyle(BadgeStyle.Style.DEFAULT).setCorner(15), badgeCount);
                  }
              }
          } catch (Exception e) {
              return;
          }
      }, 500);

      Entity settings = getDB().getEntity("_57A7");

      // Without the settings entity, no names are recorded.
      if (settings == null) return;

      String silenceOnMenu = settings.getParamString("SHOMNU");

      // Messages with their own SHOMNU "ON" are recorded only when the settings entity's SHOMNU is
      // also "ON".
      if (silenceOnMenu.equals("ON")) {
      for (Entity entity : tmp) {
        String vis = entity.getParamString("SHOMNU");
        if (vis.equals("ON")) {
          if (!statusMessagesMemory.contains(entity.getObjectName())) {
            statusMessagesMemory.add(entity.getObjectName());
          }
        }
      }
    }
  }

  /**
   * Counts every message whose MODE is not "2"; a missing MODE defaults to "" and counts. For
   * example, modes "1", "2" and missing give 2.
   */
  private int getAlertsWarningsAndErrorsCount(List<Entity> allStatusMessages) {
    int count = 0;
    for (Entity entity : allStatusMessages) {
      String mode = entity.getParamString("MODE", "");
      if (!mode.equals("2")) {
        count += 1;
      }
    }

    return count;
  }

}
