package mimeno.app;

import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mimeno.app.action.MimeNoHeart;
import mimeno.app.login.LoginHandler;
import mimeno.common.ModuleApplication;
import mimeno.common.ModuleMenuView;
import mimeno.common.invokeitems.AppProfile;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import java.util.ArrayList;

/**
 * The main screen after sign-in: a bar with one entry per module that MimeNoHeart built from the
 * app profile and one for the settings, and the selected one's fragment above it. Started without
 * "isLoginCompleted" (the app started while signed in) it first fetches the app profile again to
 * build the modules. It checks the app's version against the corporation's (LoginHandler).
 */
public class MainActivity extends BaseActivity {
    private LinearLayout moduleBar;
    private final ArrayList<View> entries = new ArrayList<View>();
    private Fragment shownFragment;
    private SettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_main);
        moduleBar = (LinearLayout) findViewById(R.id.main_modules);
        if (getIntent().getBooleanExtra("isLoginCompleted", false) && MimeNoHeart.moduleApplications != null) {
            showModules();
        } else {
            loadAppProfile();
        }
        new LoginHandler(this).checkAppNewVersionInvalid();
    }

    /**
     * Signs the user out: the stored sign-in and password go, the modules and CollaborationHeart's
     * objects are dropped, and the sign-in screen opens.
     */
    public void signOut() {
        DirectoryConfiguration.clearSignIn(this);
        LoginConfiguration.setPassword(this, "");
        if (MimeNoHeart.moduleApplications != null) {
            for (ModuleApplication module : MimeNoHeart.moduleApplications) {
                module.destroyModuleApplication();
            }
            MimeNoHeart.moduleApplications = null;
        }
        MainApplication.resetHttpEngines();
        CollaborationHeart.resetCollaborationHeart(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /** Builds the modules from the app profile: the cached answer first, then the network's. */
    private void loadAppProfile() {
        AppProfile appProfile = new AppProfile(DirectoryConfiguration.getClientInstallationId(this),
                DirectoryConfiguration.getCorporationId(this));
        HttpEngine engine = CollaborationHeart.getMimeNoEngine();
        if (engine == null) {
            return;
        }
        engine.invokeAsync(appProfile, 4, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCacheResult) {
                MainApplication.getInstance().handleGetAppProfileResult(item, isCacheResult);
                showModules();
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCacheResult) {
            }
        });
    }

    private void showModules() {
        moduleBar.removeAllViews();
        entries.clear();
        for (final ModuleApplication module : MimeNoHeart.moduleApplications) {
            TextView entry = (TextView) getLayoutInflater().inflate(R.layout.main_module_entry, moduleBar, false);
            entry.setText(module.title);
            ArrayList<ModuleMenuView> menuViews = module.getModuleMenuViews();
            if (menuViews != null && menuViews.size() > 0 && menuViews.get(0).drawerMenu.iconResourceId != 0) {
                entry.setCompoundDrawablesWithIntrinsicBounds(0, menuViews.get(0).drawerMenu.iconResourceId, 0, 0);
            }
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showModule(v, module);
                }
            });
            addEntry(entry);
        }
        TextView settings = (TextView) getLayoutInflater().inflate(R.layout.main_module_entry, moduleBar, false);
        settings.setText(R.string.sliding_setting);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (View view : entries) {
                    view.setSelected(view == v);
                }
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                }
                showFragment(settingFragment);
            }
        });
        addEntry(settings);
        if (entries.size() > 0) {
            entries.get(0).performClick();
        }
    }

    private void addEntry(View entry) {
        moduleBar.addView(entry);
        entries.add(entry);
    }

    /** Shows the module's fragment under its title; a module without a fragment shows its title only. */
    private void showModule(View entry, ModuleApplication module) {
        for (View view : entries) {
            view.setSelected(view == entry);
        }
        getTitleBar().setTitleText(module.title);
        showFragment(module.fragment);
        module.onDrawerMenuSelected(entries.indexOf(entry), -1, this);
    }

    private void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (shownFragment != null) {
            transaction.hide(shownFragment);
        }
        shownFragment = fragment;
        if (fragment != null) {
            if (fragment.isAdded()) {
                transaction.show(fragment);
                if (fragment instanceof BOFragment) {
                    ((BOFragment) fragment).initActionBarView();
                }
            } else {
                transaction.add(R.id.main_content, fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
