/*
 * Runs the main screen: a navigation drawer switches one content frame between an ideas list, a
 * favorites list and a per-label list, and the screen also offers rename and delete dialogs for
 * the selected label and a search box that filters the visible list. Every drawer choice goes
 * through navigateToSection, which sets currentNavId, currentFragment and selectedLabelId; menu
 * visibility, the dialogs and search filtering all read those fields. onSaveInstanceState stores
 * the section, label id, dialog flags, dialog text and query, and onCreate reads them back and
 * replays the saved drawer action. Label streams are subscribed in onResume and disposed in
 * onPause, and results from the started activities go to adController together with the billing
 * manager.
 */
package com.welbeto.songnote.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ideas.label.ClearLabelInputClickListener;
import app.ideas.label.DeleteLabelClickListener;
import app.ideas.label.IdeasFragment;
import app.ideas.label.LabelDataHolder;
import app.ideas.label.LabelEditorActionListener;
import app.ideas.label.LabelIdeaListFragment;
import app.ideas.label.LabelResultObserver;
import app.ideas.label.LabelsObserver;
import app.ideas.label.NewFavoriteIdeasFragment;
import app.ideas.label.NoOpDialogClickListener;
import app.ideas.label.RenameLabelClickListener;
import app.ads.InterstitialAdManager;
import app.billing.BillingManager;

import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.model.Label;
import com.welbeto.songnote.ui.backupAndRestore.BackupAndRestoreActivity;
import com.welbeto.songnote.ui.label.editor.EditLabelsActivity;
import com.welbeto.songnote.ui.noAdsVersion.NoAdsVersionActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code shared by every startActivityForResult call in navigateToSection;
     * onActivityResult reacts only to this value.
     */
    public int activityRequestCode;
    /**
     * Bundle keys written by onSaveInstanceState and read by onCreate; both sides must use the
     * same strings.
     */
    public String labelIdKey;
    public String currentFragmentKey;
    public String renameDialogKey;
    public String renameDialogTextKey;
    public String deleteDialogKey;
    public String searchKey;

    /**
     * Options menu, null until onCreateOptionsMenu runs; updateRenameDeleteVisibility does nothing
     * while it is null.
     */
    public Menu menu;
    public Menu labelsMenu;
    public IdeasFragment ideasFragment;
    public NewFavoriteIdeasFragment favoritesFragment;
    public LabelIdeaListFragment labelsFragment;
    /**
     * Menu item id of the active section; this is what gets saved and replayed on recreation.
     */
    public int currentNavId;
    public IdeasFragment currentFragment;
    /**
     * An empty string means no label is selected, which hides rename and delete.
     */
    public String selectedLabelId;
    public DrawerLayout drawerLayout;
    public AlertDialog renameDialog;
    public AlertDialog deleteDialog;
    /**
     * Stays null until the first showRenameDialog, which uses it as the marker for one-time wiring
     * of the dialog views.
     */
    public EditText inputText;
    public TextInputLayout inputLayout;
    public Button renameButton;
    /**
     * Text restored from a saved rename dialog; when non-empty, showRenameDialog shows it instead
     * of the label's stored name.
     */
    public String pendingRenameText;
    public List<Label> labels;
    public NavigationView navigationView;
    public LabelDataHolder viewModel;
    public BillingManager adManager;
    /**
     * Recreated in every onResume because a disposed CompositeDisposable disposes anything added
     * to it afterwards.
     */
    public CompositeDisposable disposables;
    public InterstitialAdManager adController;
    public String searchQuery;
    public SearchView searchView;
    /**
     * Gates the search reset in navigateToSection; while false, switching sections leaves the
     * query and filter untouched.
     */
    public boolean searchEnabled;

    public MainActivity() {
        labelIdKey = "label_id";
        currentFragmentKey = "current_fragment_key";
        renameDialogKey = "rename_dialog";
        renameDialogTextKey = "rename_dialog_text";
        deleteDialogKey = "delete_dialog";
        searchKey = "search_key";
        selectedLabelId = "";
        pendingRenameText = "";
        searchEnabled = false;
        adController = new InterstitialAdManager();
        activityRequestCode = 123;
    }

    /**
     * Only returns from activities started with activityRequestCode are handed to adController;
     * other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == activityRequestCode) {
            this.adController.showIfNotPurchased(this.adManager);
        }
    }

    public void onBackPressed() {
        // GravityCompat.START is the side the navigation drawer opens from
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters: the listener is set before the saved section is replayed so the replay
     * reaches navigateToSection, and the fragments are created first because navigateToSection
     * assigns them.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.viewModel = ((SongNoteApplication) getApplication()).mainActivityViewModel;
        this.adManager = ((SongNoteApplication) getApplication()).billingManager;
        this.drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Register the toggle as a drawer listener and sync its indicator with the drawer state
        this.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        this.ideasFragment = new IdeasFragment();
        this.favoritesFragment = new NewFavoriteIdeasFragment();
        this.labelsFragment = new LabelIdeaListFragment();
        // Both flags stay false on a fresh start, so no dialog reopens.
        boolean renameDialogShowing = false;
        boolean deleteDialogShowing = false;
        if (bundle == null) {
            this.currentNavId = R.id.nav_ideas;
        } else {
            // Falls back to the ideas section when the key is missing.
            this.currentNavId = bundle.getInt(this.currentFragmentKey, R.id.nav_ideas);
            this.selectedLabelId = bundle.getString(this.labelIdKey, "");
            renameDialogShowing = bundle.getBoolean(this.renameDialogKey, false);
            deleteDialogShowing = bundle.getBoolean(this.deleteDialogKey, false);
            this.pendingRenameText = bundle.getString(this.renameDialogTextKey, "");
            // searchQuery is only set here, so on a fresh start it stays null; onCreateOptionsMenu
            // checks for null before testing it.
            this.searchQuery = bundle.getString(this.searchKey, "");
        }
        NavigationView navView = findViewById(R.id.nav_view);
        this.navigationView = navView;
        if (navView != null) {
            // Submenu under the labels item, kept for filling with label entries.
            this.labelsMenu = navView.getMenu().findItem(R.id.nav_labels_item).getSubMenu();
            this.navigationView.setNavigationItemSelectedListener(this);
            // Replays the saved section as if the drawer item had been tapped, which sets the
            // fragment, title and selected label.
            this.navigationView.getMenu().performIdentifierAction(this.currentNavId, 0);
            this.navigationView.setCheckedItem(this.currentNavId);
        }
        AlertDialog.Builder renameBuilder = new AlertDialog.Builder(this, R.style.dialogTheme);
        renameBuilder.setView(R.layout.input_dialog);
        renameBuilder.setTitle(R.string.rename_label);
        // The listener is left null here and attached in showRenameDialog.
        renameBuilder.setPositiveButton(R.string.dialog_rename, null);
        renameBuilder.setNegativeButton(R.string.dialog_cancel, new ClearLabelInputClickListener(this));
        this.renameDialog = renameBuilder.create();
        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this, R.style.dialogTheme);
        deleteBuilder.setMessage(R.string.delete_label_text);
        deleteBuilder.setTitle(R.string.delete_label);
        deleteBuilder.setPositiveButton(R.string.dialog_delete, new DeleteLabelClickListener(this));
        deleteBuilder.setNegativeButton(R.string.dialog_cancel, NoOpDialogClickListener.INSTANCE);
        this.deleteDialog = deleteBuilder.create();
        // The delete dialog is reopened before the rename dialog, so if both flags were saved both
        // open, rename on top.
        if (deleteDialogShowing) {
            this.deleteDialog.show();
        }
        if (renameDialogShowing) {
            showRenameDialog();
        }
        // Loaded once per creation; onResume reloads only when no ad is loaded.
        this.adController.loadAd("ca-app-pub-0000000000000000/0000000000", this);
    }

    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        getMenuInflater().inflate(R.menu.main, optionsMenu);
        this.searchView = (SearchView) optionsMenu.findItem(R.id.action_search).getActionView();
        this.searchView.setQueryHint(getResources().getString(R.string.search_hint));
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A null text is treated as empty; if no section has been chosen yet, nothing is
            // filtered but the event is still reported as handled.
            public boolean onQueryTextChange(String newText) {
                if (newText == null) {
                    newText = "";
                }
                IdeasFragment fragment = MainActivity.this.currentFragment;
                if (fragment == null) {
                    return true;
                }
                fragment.filterIdeas(newText);
                return true;
            }

            // Returning false leaves submit to the SearchView's default handling; filtering
            // happens on every change instead.
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        // Submitting the restored query fires onQueryTextChange, so the current list is filtered
        // again after recreation.
        this.searchView.setQuery(this.searchQuery, true);
        String query = this.searchQuery;
        if (query != null && !query.isEmpty()) {
            this.searchView.setIconified(false);
        }
        // The menu must be stored before updating visibility, or the update is a no-op.
        this.menu = optionsMenu;
        updateRenameDeleteVisibility();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_delete_label) {
            // Deletion itself runs only from the dialog's positive button.
            this.deleteDialog.show();
            return true;
        } else if (itemId != R.id.action_rename_label) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            showRenameDialog();
            return true;
        }
    }

    public void onPause() {
        super.onPause();
        // Stops label and result updates while the screen is not in the foreground.
        this.disposables.dispose();
    }

    public void onResume() {
        super.onResume();
        this.disposables = new CompositeDisposable();
        // Both observers are delivered on the main thread, so they run there and not on the
        // repository's thread.
        this.disposables.add(this.viewModel.labelDataModel.getAllLabels().observeOn(AndroidSchedulers.mainThread()).subscribe(new LabelsObserver(this)));
        this.disposables.add(this.viewModel.labelDataModel.observeResults().observeOn(AndroidSchedulers.mainThread()).subscribe(new LabelResultObserver(this)));
        // Purchase state is queried again on each resume.
        this.adManager.queryPurchases();
        this.adController.reloadIfNotLoaded();
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(this.currentFragmentKey, this.currentNavId);
        bundle.putString(this.labelIdKey, this.selectedLabelId);
        // Dialog state is read before the cancel calls at the end; reordering would always save
        // false.
        bundle.putBoolean(this.renameDialogKey, this.renameDialog.isShowing());
        bundle.putBoolean(this.deleteDialogKey, this.deleteDialog.isShowing());
        SearchView currentSearchView = this.searchView;
        if (currentSearchView != null) {
            String query = currentSearchView.getQuery().toString();
            if (query == null) {
                query = "";
            }
            bundle.putString(this.searchKey, query);
        }
        // Dialog text is saved only while the dialog is open; otherwise the key is absent and
        // onCreate restores an empty string.
        if (this.renameDialog.isShowing()) {
            EditText editText = (EditText) this.renameDialog.findViewById(R.id.input_text);
            if (editText != null) {
                bundle.putString(this.renameDialogTextKey, editText.getText().toString());
            }
        }
        // Both dialogs are closed here; onCreate reopens them from the saved flags.
        this.renameDialog.cancel();
        this.deleteDialog.cancel();
    }

    public final void showRenameDialog() {
        this.renameDialog.show();
        // The dialog views only exist after the first show()
        if (this.inputText == null) {
            // The positive button gets a direct click listener, so a failed rename can keep the
            // dialog open.
            this.renameButton = this.renameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            this.renameButton.setOnClickListener(new RenameLabelClickListener(this));
            this.inputText = (EditText) this.renameDialog.findViewById(R.id.input_text);
            this.inputLayout = (TextInputLayout) this.renameDialog.findViewById(R.id.input_layout);
            this.inputText.setOnEditorActionListener(new LabelEditorActionListener(this));
        }
        // Text priority: the restored pending text, then the selected label's name, then empty.
        // For example, with pendingRenameText "Demos" and the label named "Drafts", "Demos" is
        // shown; pendingRenameText is not cleared here.
        if (this.inputText != null && this.inputLayout != null) {
            String text = this.pendingRenameText;
            if (text.isEmpty()) {
                Label label = this.viewModel.labelDataModel.findLabel(this.selectedLabelId);
                if (label != null) {
                    text = label.getName();
                    if (text == null) {
                        text = "";
                    }
                } else {
                    text = "";
                }
            }
            this.inputText.setText(text);
            this.inputText.requestFocusFromTouch();
            // Puts the cursor after the last character; for "Drafts" the selection is 6.
            this.inputText.setSelection(text.length());
            // Clears any error left from an earlier failed rename.
            this.inputLayout.setError("");
            ((InputMethodManager) getApplicationContext().getSystemService("input_method")).toggleSoftInput(2, 1);
        }
    }

    /**
     * Rename and delete are shown together and only when a label is selected.
     */
    public final void updateRenameDeleteVisibility() {
        Menu optionsMenu = this.menu;
        if (optionsMenu != null) {
            MenuItem renameItem = optionsMenu.findItem(R.id.action_rename_label);
            MenuItem deleteItem = this.menu.findItem(R.id.action_delete_label);
            if (this.selectedLabelId.isEmpty()) {
                renameItem.setVisible(false);
                deleteItem.setVisible(false);
                return;
            }
            renameItem.setVisible(true);
            deleteItem.setVisible(true);
        }
    }

    /**
     * Handles three kinds of items: backup and no-ads open other activities, new label opens the
     * label editor, and all other items switch the fragment shown in the content frame.
     */
    public void navigateToSection(int itemId, String title) {
        if (itemId == R.id.nav_backup_and_restore) {
            Intent intent = new Intent(getApplicationContext(), BackupAndRestoreActivity.class);
            // These flags reuse an existing instance of the target activity and do not stack a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, this.activityRequestCode);
        } else if (itemId == R.id.nav_no_ads_version) {
            Intent intent = new Intent(getApplicationContext(), NoAdsVersionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, this.activityRequestCode);
        } else {
            // Kept to detect a real section change, which alone triggers the search reset.
            int previousNavId = this.currentNavId;
            if (itemId != R.id.nav_new_label) {
                if (itemId == R.id.nav_ideas) {
                    this.currentNavId = itemId;
                    this.currentFragment = this.ideasFragment;
                    this.selectedLabelId = "";
                } else if (itemId == R.id.nav_favorites) {
                    this.currentNavId = itemId;
                    this.currentFragment = this.favoritesFragment;
                    this.selectedLabelId = "";
                } else {
                    // Any item id not matched above is treated as a label entry and shows the
                    // label list fragment.
                    this.currentNavId = itemId;
                    this.currentFragment = this.labelsFragment;
                    List<Label> list = this.labels;
                    if (list != null) {
                        // The label is taken from labels at the position equal to the item id.
                        Label label = list.get(itemId);
                        if (label != null) {
                            this.selectedLabelId = label.getId();
                            LabelIdeaListFragment labelIdeaListFragment = this.labelsFragment;
                            String name = label.getName();
                            // Ideas are reloaded only when the name changes and the fragment's
                            // list already exists; if ideaList is null only the name is stored.
                            if (!labelIdeaListFragment.labelName.equals(name)) {
                                labelIdeaListFragment.labelName = name;
                                if (labelIdeaListFragment.ideaList != null) {
                                    labelIdeaListFragment.cancelLoading();
                                    labelIdeaListFragment.loadIdeas();
                                }
                            }
                        }
                    }
                }
                // Clearing the query with submit fires onQueryTextChange as well; filterIdeas is
                // then called directly on the new fragment.
                if (previousNavId != this.currentNavId) {
                    SearchView currentSearchView = this.searchView;
                    if (currentSearchView != null && this.searchEnabled) {
                        currentSearchView.setQuery("", true);
                        this.searchView.setIconified(true);
                        this.currentFragment.filterIdeas("");
                    }
                }
                IdeasFragment fragment = this.currentFragment;
                if (fragment != null) {
                    // The add button is shown again for the new section.
                    FloatingActionButton floatingActionButton = fragment.addButton;
                    if (floatingActionButton != null) {
                        floatingActionButton.show();
                    }
                }
            }
            // The title is blanked so the screen title stays as it is, and currentNavId is left
            // unchanged, so the previous section is re-shown and re-checked.
            if (itemId == R.id.nav_new_label) {
                title = "";
                Intent intent = new Intent(getApplicationContext(), EditLabelsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, this.activityRequestCode);
            }
            IdeasFragment fragment = this.currentFragment;
            if (fragment != null) {
                updateRenameDeleteVisibility();
                // The fragment in frame_content is replaced.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, this.currentFragment).commit();
                // Re-checks the active section, so after choosing new label the highlight returns
                // to the previous section.
                this.navigationView.setCheckedItem(this.currentNavId);
                if (!title.isEmpty()) {
                    setTitle(title);
                }
            }
        }
        // The drawer closes in every branch, including the ones that start another activity.
        this.drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Returning true marks the tapped item as handled and selected.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        navigateToSection(item.getItemId(), String.valueOf(item.getTitle()));
        return true;
    }
}
