/*
 * Shows the user's registered NAS entries and shared-link entries as two drag-sortable lists, both
 * backed by the static lists in WebAccessApplication. onCreateView checks the layout, builds the
 * binding, loads both lists from storage, clears any file-browser session and registers a back
 * callback. onViewCreated then wires the toolbar, adapters, click and sort callbacks, FAB views
 * and dialogs, and may first register a shared entry taken from FileViewActivity.currentPath. The
 * fields mode and fabExpanded are shared state: notifyEditState enables the back callback only
 * while either is active, and item clicks branch on mode. Opening an entry either navigates to the
 * file list or runs a shared-link check, and the first open may fetch a version file over HTTP
 * instead.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.MoreActionsRunnable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.FileExplorer.preference.NasPrefActivity;
import jp.co.belviren.WebAccess.FileExplorer.storage.StorageListView;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

import org.json.JSONException;
import org.json.JSONObject;

import app.filebrowser.ContentViewModel;
import app.model.file.FileItemBase;
import jp.co.belviren.WebAccess.databinding.FragmentNasListBinding;
import app.prefs.PrefsAccessor;
import app.prefs.PrefsSaver;
import app.ui3.ActionNasListToFileList;
import app.ui3.ConfirmClickListener;
import app.ui3.MultiActionClickListener;
import app.ui3.NasCancelListener;
import app.ui3.NasFabClickListener;
import app.ui3.NasListClickListener;
import app.ui3.NasListDialogListener;
import app.ui3.NasListResultCallback;
import app.ui3.SharedLinkCheckTask;
import app.ui3.NoOpDialogListener;
import app.ui3.SslDialogClickListener;
import nas.protocol.NasCommand;
import app.nas2.NasSettings;
import app.nas.list.NasShareListAdapter;
import app.nas.list.StorageListAdapter;
import storage.BackupTarget;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NasListFragment extends Fragment
		implements StorageListAdapter.StorageListHost,
		NasShareListAdapter.ShareListHost {

	private static final String TAG = "NasListFragment";

	public static final int INITIAL_INDEX = 0;

	/**
	 * Text field of the most recent shared-link dialog; showSharedStorageDialog reads its text
	 * before replacing it, so reopening after an error keeps what the user typed.
	 */
	public EditText sharedUrlInput;
	/**
	 * Red error line placed above the input; it is visible only when the dialog is reopened for an
	 * error.
	 */
	public TextView sharedErrorText;

	/**
	 * Empty-list message; in refreshLists and the final check of onViewCreated it is visible only
	 * when both lists are empty.
	 */
	public TextView emptyMessage;
	/**
	 * Overlay behind the expanded FAB menu; collapseFab makes it transparent and non-clickable
	 * again.
	 */
	public FrameLayout fabFrame;
	public FloatingActionButton mainFab;
	public AppCompatTextView addTitle;
	public LinearLayout addLayout;
	public FloatingActionButton addFab;
	public AppCompatTextView linkTitle;
	public LinearLayout linkLayout;
	public FloatingActionButton linkFab;
	/**
	 * True while the FAB menu is open; it is one of the two conditions under which the back
	 * callback is enabled, and the constructor, onViewCreated and collapseFab reset it to false.
	 */
	public boolean fabExpanded;

	/**
	 * The two lists are assigned in onViewCreated from the binding, so they are null before that
	 * callback runs.
	 */
	public StorageListView nasListView;
	public StorageListView nasShareListView;
	public StorageListAdapter nasAdapter;
	public NasShareListAdapter shareAdapter;

	/**
	 * Dialogs are built once in onViewCreated and reused; onDeleteRequested fills in
	 * deleteNasDialog's message for each request.
	 */
	public AlertDialog sharedNasDialog;
	public AlertDialog deleteNasDialog;
	public AlertDialog editNasDialog;
	public AlertDialog confirmSharedDeleteDialog;

	public FragmentNasListBinding binding;

	/**
	 * Index of the item last clicked or asked for deletion; both click listeners and
	 * onDeleteRequested write it, so it indexes whichever list, storage or shared, was touched
	 * last.
	 */
	public int selectedPosition;

	// 編集モード中やFAB展開中の「戻る」操作を処理するコールバック
	public OnBackPressedCallback backCallback;

	/**
	 * NORMAL or EDIT; the click listeners, the title, the FAB state and the back callback all
	 * branch on it.
	 */
	public NasListMode mode;

	/**
	 * Started by startNasLogin; like nasPrefLauncher, it reports its result to a
	 * NasListResultCallback bound to this fragment.
	 */
	public final ActivityResultLauncher<Intent> permissionLauncher;

	public final ActivityResultLauncher<Intent> nasPrefLauncher;

	/**
	 * Opens a storage entry. An empty axsPath means a regular NAS: the shared ContentViewModel is
	 * reset to a logged-out state with no items, pending flag or selection, and the app navigates
	 * to the file list. Any other axsPath starts a SharedLinkCheckTask against the active
	 * activity.
	 */
	public static void openNas(NasListFragment self, BackupTarget item) {
		// The item must be a Nas; any other BackupTarget makes this cast throw ClassCastException.
		var nas = (Nas) item;
		if ("".equals(nas.axsPath)) {
			// Navigating only while this list is the current destination keeps a repeated tap from
			// firing the list-to-file-list action from another screen.
			if (self.isNasListShown()) {
				var viewModel = new ViewModelProvider(self.requireActivity()).get(ContentViewModel.class);
				viewModel.setFileViewState(ContentViewModel.ViewState.LOGOUT);
				viewModel.items = null;
				viewModel.pending = false;
				viewModel.selectedItem = null;
				var action = new ActionNasListToFileList(nas, nas.name);
				NavHostFragment.findNavController(self).navigate(action);
			}
		} else {
			var activity = self.getActiveActivity();
			// Returns without action when the activity is detached or destroyed, since the task
			// needs a live activity.
			if (activity == null) return;
			final var receiver = new SharedLinkCheckTask(self, activity, nas);
			receiver.execute();
		}
	}

	/**
	 * Points the share adapter at the current shared list and redraws it; showSharedList and
	 * onConfigurationChanged call it. An IllegalStateException from the redraw is only logged.
	 */
	public final void updateStorageListLayout() {
		Log.d(TAG, "setStorageListLayout");
		this.shareAdapter.items = WebAccessApplication.getShareStorageList();

		this.shareAdapter.notifyDataSetInvalidated();
		try {
			this.shareAdapter.notifyDataSetChanged();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new shared-link entry dialog on each call. With isError true the dialog is being
	 * reopened after a failed entry, so the error line is shown and the earlier text is carried
	 * over; this requires an earlier call to have created sharedUrlInput.
	 */
	public final void showSharedStorageDialog(boolean isError) {
		var context = this.getActiveActivity();
		if (context == null) return;
		Log.d(TAG, "showSharedStorageDialog");

		String okBtnLabel = context.getString(R.string.ok);
		String cancelBtnLabel = context.getString(R.string.cancel);
		String title = context.getString(R.string.regist_shared_nas);
		String message = context.getString(R.string.regist_shared_nas_message);
		String errorMessage = context.getString(R.string.regist_shared_nas_error_message);

		var builder = new AlertDialog.Builder(context, R.style.Theme_WebAxs_AlertDialog);

		builder.setPositiveButton(okBtnLabel, new NasListClickListener(this, 5));
		builder.setNegativeButton(cancelBtnLabel, new NoOpDialogListener(4));
		builder.setCancelable(true);

		this.sharedErrorText = new TextView(context);
		this.sharedErrorText.setText(errorMessage);
		this.sharedErrorText.setTextColor(Color.RED);

		// INVISIBLE rather than GONE keeps the error line's space reserved, so the input does not
		// shift between the normal and error layouts.
		if(isError)
			this.sharedErrorText.setVisibility(View.VISIBLE);
		else
			this.sharedErrorText.setVisibility(View.INVISIBLE);

		String text = "";
		if(isError){
			// The old field must be read here, before the next step replaces it with a fresh
			// EditText.
			text = this.sharedUrlInput.getText().toString();
		}

		this.sharedUrlInput = new EditText(context);
		this.sharedUrlInput.setInputType(InputType.TYPE_CLASS_TEXT);
		this.sharedUrlInput.setText(text);

		var layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(this.sharedErrorText);
		layout.addView(this.sharedUrlInput);
		// The same 16dp dimension is used as both left and right padding; top and bottom padding
		// stay 0.
		int marginTop = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_padding_16dp);
		layout.setPadding(
				marginTop, 0,
				marginTop, 0
		);

		this.sharedNasDialog = builder.create();
		sharedNasDialog.setTitle(title);
		sharedNasDialog.setMessage(message);
		this.sharedNasDialog.setView(layout);

		// A failure to show the dialog, for example when the window has already gone, is logged
		// instead of crashing.
		try {
			this.sharedNasDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports a shared path that could not be registered by appending it on a new line after the
	 * error text; for message "M" and fileName "p" the body is "M\np".
	 */
	public final void showSharedStorageError(String fileName) {
		var activity = this.getActiveActivity();
		if (activity == null) return;
		String title = getString(R.string.regist_shared_nas);
		String message = getString(R.string.regist_shared_nas_error_message);

		message += "\n" + fileName;

		AlertDialog.Builder dialogBuilder =
				new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);

		dialogBuilder.setTitle(title);
		dialogBuilder.setPositiveButton(getString(R.string.ok), null);
		dialogBuilder.setMessage(message);
		try {
			dialogBuilder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepares to edit a NAS whose backupState is 2: backup storage is loaded, disabled and its
	 * auto backup cancelled, and only then is NasPrefActivity opened for that entry's file.
	 */
	public final void startNasLogin(String strFileName) {
		Context context = this.requireContext();
		WebAccessApplication.loadBackupStorage(context);
		WebAccessApplication.disableBackupStorage(context);
		WebAccessApplication.cancelAutoBackup(context);
		permissionLauncher.launch(new Intent(context, NasPrefActivity.class).putExtra("FILE_NAME", strFileName));
	}

	/**
	 * Both result launchers are registered in the constructor because AndroidX requires that
	 * registration happen before the fragment is created.
	 */
	public NasListFragment() {
		permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new NasListResultCallback(this));
		nasPrefLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new NasListResultCallback(this));
		this.fabExpanded = false;
		this.backCallback = null;
	}

	@Override
	public final View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		// Inflated without attaching to the container; the fragment manager adds the returned view
		// itself.
		View view = inflater.inflate(R.layout.fragment_nas_list, container, false);

		// 必要なビューを順に取得し、見つからない場合はそのIDを示して例外を投げる
		int id = R.id.NasListMsg;
		// Looks up each required view in turn. Before each lookup id is set to that view, so a
		// break leaves id naming the first missing view and the code after the block throws with
		// its resource name. Some views, such as the toolbar and the two divider lines, are only
		// checked for presence.
		lookup:
		{
			TextView nasListMsg = (TextView) view.findViewById(R.id.NasListMsg);
			if (nasListMsg == null) break lookup;
			id = R.id.NasListView;
			StorageListView nasList = (StorageListView) view.findViewById(R.id.NasListView);
			if (nasList == null) break lookup;
			id = R.id.NasShareList;
			if ((TextView) view.findViewById(R.id.NasShareList) == null) break lookup;
			id = R.id.NasShareListView;
			StorageListView nasShareList = (StorageListView) view.findViewById(R.id.NasShareListView);
			if (nasShareList == null) break lookup;
			id = R.id.addNAS_fab_button;
			FloatingActionButton addNasFabButton = (FloatingActionButton) view.findViewById(R.id.addNAS_fab_button);
			if (addNasFabButton == null) break lookup;
			id = R.id.addNAS_fab_layout;
			LinearLayout addNasFabLayout = (LinearLayout) view.findViewById(R.id.addNAS_fab_layout);
			if (addNasFabLayout == null) break lookup;
			id = R.id.addNAS_fab_title;
			AppCompatTextView addNasFabTitle = (AppCompatTextView) view.findViewById(R.id.addNAS_fab_title);
			if (addNasFabTitle == null) break lookup;
			id = R.id.fab_button;
			FloatingActionButton fabButton = (FloatingActionButton) view.findViewById(R.id.fab_button);
			if (fabButton == null) break lookup;
			id = R.id.fab_framelayout;
			FrameLayout fabFrameLayout = (FrameLayout) view.findViewById(R.id.fab_framelayout);
			if (fabFrameLayout == null) break lookup;
			id = R.id.linkNAS_fab;
			FloatingActionButton linkNasFab = (FloatingActionButton) view.findViewById(R.id.linkNAS_fab);
			if (linkNasFab == null) break lookup;
			id = R.id.linkNAS_fab_layout;
			LinearLayout linkNasFabLayout = (LinearLayout) view.findViewById(R.id.linkNAS_fab_layout);
			if (linkNasFabLayout == null) break lookup;
			id = R.id.linkNAS_fab_title;
			AppCompatTextView linkNasFabTitle = (AppCompatTextView) view.findViewById(R.id.linkNAS_fab_title);
			if (linkNasFabTitle == null) break lookup;
			// The layout root must be a ConstraintLayout, because it is passed to the binding and
			// returned as the fragment view.
			ConstraintLayout root = (ConstraintLayout) view;
			id = R.id.nas_list_toolbar;
			if ((Toolbar) view.findViewById(R.id.nas_list_toolbar) == null) break lookup;
			id = R.id.nas_share_bound_line1;
			if ((ImageView) view.findViewById(R.id.nas_share_bound_line1) == null) break lookup;
			id = R.id.nas_share_bound_line2;
			if ((ImageView) view.findViewById(R.id.nas_share_bound_line2) == null) break lookup;
			id = R.id.shared_header;
			Group sharedHeader = (Group) view.findViewById(R.id.shared_header);
			if (sharedHeader == null) break lookup;

			binding = new FragmentNasListBinding(root, nasListMsg, nasList, nasShareList,
					addNasFabButton, addNasFabLayout, addNasFabTitle, fabButton, fabFrameLayout,
					linkNasFab, linkNasFabLayout, linkNasFabTitle, sharedHeader);
			// Both lists are loaded here, before onViewCreated gives the adapters their item
			// lists.
			this.mode = NasListMode.NORMAL;
			FragmentActivity activity = requireActivity();
			WebAccessApplication.loadStorageList(activity);
			WebAccessApplication.loadShareStorage(activity);
			this.clearSession();

			// Created disabled; notifyEditState enables it only while in edit mode or while the
			// FAB menu is open, so otherwise a back press gets the default handling.
			this.backCallback = new OnBackPressedCallback(false) {
				@Override
				public final void handleOnBackPressed() {
					Log.v(TAG, "onBackButton");
					NasListFragment fragment = NasListFragment.this;
					Log.d(TAG, "onBackKeyDown  " + fragment.mode);
					// Leaving edit mode restores the add FAB and the normal title and redraws both
					// lists so their edit controls go away.
					if (fragment.mode == NasListMode.EDIT) {
						fragment.mode = NasListMode.NORMAL;
						fragment.showAddFab();
						fragment.updateTitle();
						try {
							fragment.nasAdapter.notifyDataSetChanged();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

						if (fragment.shareAdapter != null) {
							try {
								fragment.shareAdapter.notifyDataSetChanged();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						}
					}
					if (fragment.fabExpanded) {
						fragment.collapseFab();
					}
					// Both conditions have just been cleared, so this disables the callback and
					// the next back press goes to the default handler.
					fragment.notifyEditState();
				}
			};
			ComponentActivity componentActivity = requireActivity();
			var owner = getViewLifecycleOwner();
			// Registered against the view lifecycle, so the callback is dropped when the view is
			// destroyed and cannot act on stale views.
			componentActivity.getOnBackPressedDispatcher().addCallback(owner, this.backCallback);
			return root;
		}
		String resourceName = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The graph's start destination is the only top-level destination, so the toolbar shows an
		// up arrow everywhere except on the start screen.
		Toolbar toolbar = view.findViewById(R.id.nas_list_toolbar);
		var navController = NavHostFragment.findNavController(this);
		var graph = navController.getGraph();
		HashSet<Integer> topLevelIds = new HashSet<>();
		topLevelIds.add(NavGraph.findStartDestination(graph).getId());
		NavigationUI.setupWithNavController(toolbar, navController, new AppBarConfiguration.Builder(topLevelIds).build());
		var activity = this.getActivity();
		// Making the toolbar the support action bar is what lets setNasListTitle find it through
		// getSupportActionBar.
		if (activity instanceof AppCompatActivity) {
			((AppCompatActivity) activity).setSupportActionBar(toolbar);
		}

		// Nas一覧用アダプタの作成
		this.nasAdapter = new StorageListAdapter(this.requireActivity());
		// The adapter reads its items straight from the static storage list and also serves as the
		// list's scroll listener.
		this.nasAdapter.attachContext(this.requireActivity());
		this.nasAdapter.items = WebAccessApplication.getStorageList();
		this.nasAdapter.host = this;
		this.nasListView = binding.nasListView;
		this.nasListView.setAdapter(this.nasAdapter);
		this.nasListView.setOnScrollListener(this.nasAdapter);

		// リスナーを設定する
		{
			// リストのクリック処理を設定する
			this.nasListView.setOnItemClickListener(new StorageItemClickListener(this));
			// リストのソート処理を設定する
			this.nasListView.sortCallback = new StorageSortCallback(this, false);
			// Weak reference, so the list view does not keep the fragment alive.
			this.nasListView.ownerRef = new WeakReference<>(this);

			// リストを並べ替え可能にする
			this.nasListView.setSortable(true);
		}

		// シェア一覧用アダプタの作成
		this.shareAdapter = new NasShareListAdapter(requireActivity());
		// The share adapter inflates its rows with the layout inflater service of its own
		// activity.
		this.shareAdapter.inflater = (LayoutInflater) this.shareAdapter.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.shareAdapter.items = WebAccessApplication.getShareStorageList();
		this.shareAdapter.host = this;
		this.nasShareListView = binding.nasShareListView;
		this.nasShareListView.setAdapter(this.shareAdapter);
		this.nasShareListView.setOnScrollListener(this.shareAdapter);

		// リスナーを設定する
		{
			// リストのクリック処理を設定する
			this.nasShareListView.setOnItemClickListener(new SharedNasClickListener(this));
			// リストのソート処理を設定する
			this.nasShareListView.sortCallback = new StorageSortCallback(this, true);
			this.nasShareListView.ownerRef = new WeakReference<>(this);

			// リストを並べ替え可能にする
			this.nasShareListView.setSortable(true);
		}

		this.fabExpanded = false;
		// Mapping of binding views to fields: fabButton becomes addFab, the toggle whose icon and
		// description collapseFab resets, while addNASFabButton becomes linkFab and linkNASFab
		// becomes mainFab, the two sub-buttons collapseFab hides.
		this.addFab = binding.fabButton;
		this.addLayout = binding.addNASFabLayout;
		this.addTitle = binding.addNASFabTitle;
		this.linkFab = binding.addNASFabButton;
		this.linkLayout = binding.linkNASFabLayout;
		this.linkTitle = binding.linkNASFabTitle;
		this.mainFab = binding.linkNASFab;
		this.fabFrame = binding.fabFramelayout;

		// 空のメッセージ
		this.emptyMessage = binding.nasListMsg;
		// This first check looks only at the storage list; the message is evaluated again further
		// down using both lists.
		if (WebAccessApplication.getStorageList().size() == 0) {
			this.emptyMessage.setVisibility(View.VISIBLE);
		} else {
			this.emptyMessage.setVisibility(View.INVISIBLE);
		}

		boolean isSuccess;
		// A non-null currentPath is a shared link waiting to be registered; it is cleared further
		// down so that it is processed only once.
		if(FileViewActivity.currentPath != null){
			Log.d(TAG,"addSharedStorageFromIntent");
			isSuccess = this.registerSharedStorage(FileViewActivity.currentPath);
			this.showSharedList();
		} else {
			isSuccess = true;
		}

		String ok = this.getString(R.string.ok);
		String edit = this.getString(R.string.edit);
		String delete = this.getString(R.string.delete);
		String cancel = this.getString(R.string.cancel);

		{
			AlertDialog.Builder dialogBuilder =
					new AlertDialog.Builder(this.requireActivity(), R.style.Theme_WebAxs_AlertDialog);

			dialogBuilder.setTitle(edit);
			dialogBuilder.setPositiveButton(edit, new NasListDialogListener(this, 0));
			dialogBuilder.setNeutralButton(delete, new NasListDialogListener(this, 0));
			dialogBuilder.setNegativeButton(cancel, null);
			dialogBuilder.setCancelable(true);

			dialogBuilder.create();
		}

		{
			// Delete confirmation for a storage entry; onDeleteRequested sets its message for the
			// chosen entry before showing it.
			AlertDialog.Builder dialogBuilder =
					new AlertDialog.Builder(this.requireActivity(), R.style.Theme_WebAxs_AlertDialog);

			dialogBuilder.setTitle(delete);
			dialogBuilder.setPositiveButton(ok, new NasListDialogListener(this, 1));
			dialogBuilder.setNegativeButton(cancel, null);
			dialogBuilder.setCancelable(true);

			this.deleteNasDialog = dialogBuilder.create();
		}

		{
			AlertDialog.Builder dialogBuilder =
					new AlertDialog.Builder(this.requireActivity(), R.style.Theme_WebAxs_AlertDialog);

			dialogBuilder.setTitle(delete);
			dialogBuilder.setNeutralButton(ok, new NasListDialogListener(this, 1));
			dialogBuilder.setNegativeButton(cancel, null);
			dialogBuilder.setCancelable(true);

			dialogBuilder.create();
		}

		{
			// Stored as editNasDialog; its OK button goes to NasListDialogListener with selector
			// 2, as does the shared-delete confirmation below.
			AlertDialog.Builder dialogBuilder =
					new AlertDialog.Builder(this.requireActivity(), R.style.Theme_WebAxs_AlertDialog);

			dialogBuilder.setTitle(delete);
			dialogBuilder.setPositiveButton(ok, new NasListDialogListener(this, 2));
			dialogBuilder.setNegativeButton(cancel, null);
			dialogBuilder.setCancelable(true);

			this.editNasDialog = dialogBuilder.create();
		}

		{
			// Confirmation for deleting a shared entry, using a fixed message.
			String message = getString(R.string.confirm_delete_shared_nas_message);
			AlertDialog.Builder dialogBuilder =
					new AlertDialog.Builder(this.requireActivity(), R.style.Theme_WebAxs_AlertDialog);

			dialogBuilder.setTitle(delete);
			dialogBuilder.setMessage(message);
			dialogBuilder.setPositiveButton(ok, new NasListDialogListener(this, 2));
			dialogBuilder.setNegativeButton(cancel, null);
			dialogBuilder.setCancelable(true);

			this.confirmSharedDeleteDialog = dialogBuilder.create();
		}

		// 指定されていたIntentの情報に合わせてダイアログ表示
		if (!isSuccess) {
			// 共有Nasへの登録に失敗したことを伝える
			this.showSharedStorageError(FileViewActivity.currentPath);
		} else if (WebAccessApplication.getStorageList().size() == 0 &&
				WebAccessApplication.getShareStorageList().size() == 0 &&
				WebAccessApplication.currentNas == null) {
			// First-run case: no stored NAS, no shared entries and no current NAS, so the explorer
			// screen is shown with a result callback bound to this fragment.
			var screen = new FileExplorerScreen(requireActivity(), new NasListResultCallback(this));
			try {
				screen.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		FileViewActivity.currentPath = null;

		// Also sets NORMAL mode, shows and collapses the FAB and installs its click listeners.
		this.setupFabListeners();

		Log.v(TAG, "show");
		this.mode = NasListMode.NORMAL;
		this.updateTitle();
		this.nasListView.setVisibility(View.VISIBLE);

		// 空のメッセージ制御
		this.nasAdapter.items = WebAccessApplication.getStorageList();
		this.nasAdapter.notifyDataSetInvalidated();
		try {
			this.nasAdapter.notifyDataSetChanged();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		// Unlike the earlier check, the empty message here appears only when both lists are empty.
		if (WebAccessApplication.getStorageList().size() == 0
				&&
				WebAccessApplication.getShareStorageList().size() == 0) {
			this.emptyMessage.setVisibility(View.VISIBLE);
		} else {
			this.emptyMessage.setVisibility(View.INVISIBLE);
		}

		if (WebAccessApplication.getShareStorageList().size() > 0) {
			this.showSharedList();
		} else {
			this.hideSharedList();
		}

		// Cleared only after the first-run check above has read it.
		WebAccessApplication.currentNas = null;

		Log.d(TAG, "setupMenu");
		ComponentActivity menuActivity = this.getActivity();
		if (menuActivity != null) {
			var menuProvider = new NasListMenuProvider(this);
			var owner = getViewLifecycleOwner();
			// Tied to the view lifecycle, so the menu provider is removed along with the view.
			menuActivity.addMenuProvider(menuProvider, owner);
		}
	}

	/**
	 * Asks before deleting the storage entry at position. While a backup is pending, the user
	 * first confirms cancelling it through ConfirmClickListener; otherwise selectedPosition is set
	 * and deleteNasDialog is shown with the entry's display name.
	 */
	@Override
	public final void onDeleteRequested(int position) {
		var activity = this.getActiveActivity();
		if(activity == null) return;
		Dialog dialog;

		if(WebAccessApplication.backupPending){
			AlertDialog.Builder dialogBuilder =
					new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);

			String strText = this.getString(R.string.autoup_config_change_cancel_dialog);
			dialogBuilder.setMessage(strText);
			dialogBuilder.setPositiveButton(this.getString(R.string.yes), new ConfirmClickListener(position, 2, this));
			dialogBuilder.setNegativeButton(this.getString(R.string.no), null);
			dialogBuilder.setCancelable(false);

			dialog = dialogBuilder.create();
		}else {
			// 選択されたNasの情報を取得する
			if (WebAccessApplication.getStorageList().get(position).getConfig().backupState == 2) {
				WebAccessApplication.loadBackupStorage(this.requireContext());
				WebAccessApplication.disableBackupStorage(this.requireContext());
				WebAccessApplication.cancelAutoBackup(this.requireContext());
				this.selectedPosition = position;
				this.deleteNasDialog.setMessage(getString(R.string.nas_delete_message,
						WebAccessApplication.getStorageList().get(position).getDisplayName()));
			} else {
				this.selectedPosition = position;
				this.deleteNasDialog.setMessage(getString(R.string.nas_delete_message,
						WebAccessApplication.getStorageList().get(position).getDisplayName()));
			}
			dialog = this.deleteNasDialog;
		}

		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The session is cleared on every return to the foreground, so coming back from the file
		// list always starts logged out.
		this.clearSession();
	}

	/**
	 * Resets the shared file-browser state. The loader is detached from its activity and logout
	 * listener, its timer thread is interrupted, the NasCommand cookie is cleared, a logged-in
	 * view model is switched to LOGOUT with a background task started, and the cached items,
	 * selection, directory-name set and image cache are cleared.
	 */
	public final void clearSession() {
		var viewModel = new ViewModelProvider(this.requireActivity()).get(ContentViewModel.class);
		var loader = viewModel.loader;
		loader.activityRef = new WeakReference<>(null);
		loader.logoutListener = null;
		Thread worker = loader.timer;
		if (worker != null) {
			worker.interrupt();
			// Nulling the reference after the interrupt keeps a later call from interrupting the
			// same thread again.
			loader.timer = null;
		}
		NasCommand.cookie = "";
		Log.v("ContentViewModel", "clear cookie");
		if (viewModel.viewState == ContentViewModel.ViewState.LOGIN) {
			viewModel.setFileViewState(ContentViewModel.ViewState.LOGOUT);
			new Thread(new androidx.activity.ActionRunnable(13, viewModel)).start();
		}
		viewModel.items = null;
		viewModel.pending = false;
		viewModel.selectedItem = null;
		viewModel.needUpdateDirNames.clear();
		FileItemBase.resetImageCache(null, true);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// ListViewの表示を更新する
		if(WebAccessApplication.getShareStorageList().size() > 0)
			this.updateStorageListLayout();
	}

	/**
	 * Closes the FAB menu: both sub-items slide back to translationY 0 and hide, the toggle
	 * returns to the open icon and its description, and the overlay becomes transparent and stops
	 * taking clicks. notifyEditState runs last because fabExpanded has changed.
	 */
	public final void collapseFab() {
		this.fabExpanded = false;
		this.addTitle.setVisibility(View.GONE);
		this.addLayout.animate().translationY(0);
		this.linkFab.hide();

		this.addLayout.setEnabled(false);
		this.linkTitle.setVisibility(View.GONE);
		this.linkLayout.animate().translationY(0);
		this.mainFab.hide();

		this.linkLayout.setEnabled(false);
		this.addFab.setImageResource(R.drawable.ic_open);
		this.addFab.setContentDescription(this.getString(R.string.content_description_nas_list_add));

		var activity = this.getActivity();
		// Without an attached activity the overlay color is left as it is; the rest of the
		// collapse still runs.
		if (activity != null) {
			this.fabFrame.setBackgroundColor(activity.getColor(android.R.color.transparent));
		}
		this.fabFrame.setClickable(false);
		this.notifyEditState();
	}

	/**
	 * Returns false instead of throwing when there is no NavController or no current destination.
	 */
	public final boolean isNasListShown() {
		try {
			var navDisc = NavHostFragment.findNavController(this).getCurrentDestination();
			if (navDisc == null) {
				return false;
			}
			return navDisc.getId() == R.id.navi_nas_list;
		} catch (IllegalStateException e) {
			Log.e(TAG, "cannot found navController", e);
			return false;
		}
	}

	/**
	 * Shows a cancelable spinner and sends one GET request for versionUrl with 10-second connect,
	 * write and read timeouts. ReloadCallback compares the reply with the local
	 * privacyPolicyVersion, which is captured before the call is enqueued.
	 */
	public final void checkVersionFile(String versionUrl) {
		Log.d(TAG, "url:" + versionUrl);

		// スピナー表示 {
		var inflater = this.getLayoutInflater();
		final var view = inflater.inflate(R.layout.spinner_dialog, null);
		var message_text = view.findViewById(R.id.wait_message_text);
		((TextView) message_text).setText(R.string.now_loading);
		final var loadingDialog = new Dialog(requireActivity(), R.style.Theme_SpinnerDialog);
		loadingDialog.setContentView(view);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new NasCancelListener());
		loadingDialog.show();
		// スピナー表示 }

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(10, TimeUnit.SECONDS);
		builder.writeTimeout(10, TimeUnit.SECONDS);
		builder.readTimeout(10, TimeUnit.SECONDS);
		final OkHttpClient client = builder.build();

		Request.Builder request_builder = new Request.Builder();
		request_builder.url(versionUrl);
		final Request request = request_builder.build();
		Log.d(TAG, "request:" + request);

		final double currentVersion = WebAccessApplication.settings.privacyPolicyVersion;
		client.newCall(request).enqueue(new ReloadCallback(this, loadingDialog, currentVersion));

		// 切断
		((ThreadPoolExecutor) client.dispatcher().executorService()).shutdown();
	}

	/**
	 * Handles the version-file reply on an OkHttp thread; UI work that must run on the main thread
	 * is posted through a main-looper Handler.
	 */
	public static final class ReloadCallback implements Callback {
		public final NasListFragment fragment;
		private final Dialog loadingDialog;
		private final double currentVersion;
		private final Handler handler = new Handler(Looper.getMainLooper());

		public ReloadCallback(NasListFragment fragment, Dialog loadingDialog, double currentVersion) {
			this.fragment = fragment;
			this.loadingDialog = loadingDialog;
			this.currentVersion = currentVersion;
		}

		@Override
		public final void onResponse(Call call, Response response) throws IOException {
			// Only a successful response with a body is parsed; every other path ends at the close
			// and cancel below.
			if (response.isSuccessful()) {
				ResponseBody input = response.body();
				if (input != null) {
					String jsonStr = input.string();
					Log.d(TAG, "jsonStr:" + jsonStr);
					// jsonStr をパースする
					try {
						// All three keys are read before any global is written, so a missing key
						// throws JSONException and leaves remoteVersion, lastModified and
						// noticePeriod unchanged.
						JSONObject jsonObj = new JSONObject(jsonStr);
						var version = jsonObj.getDouble("version");
						var lastModified = jsonObj.getString("last_modified");
						Log.d(TAG,"last_modified:" + lastModified);
						var noticePeriod = jsonObj.getString("notice_period");
						Log.d(TAG,"notice_period:" + noticePeriod);
						WebAccessApplication.remoteVersion = version;
						WebAccessApplication.lastModified = lastModified;
						WebAccessApplication.noticePeriod = noticePeriod;
						// Exact double comparison. For example, a local version of 0.0, the value
						// the click path checks for, and a remote version of 1.2 differ, so
						// updateAvailable becomes true and MoreActionsRunnable is posted to the
						// main thread.
						if (currentVersion == version) {
							// 最新の場合
							WebAccessApplication.updateAvailable = false;
							loadingDialog.cancel();
						} else {
							// 最新以外の場合
							WebAccessApplication.updateAvailable = true;
							loadingDialog.cancel();
							this.handler.post(new MoreActionsRunnable(8, this));
						}
					} catch (JSONException e) {
						// スピナー終了
						e.printStackTrace();
						loadingDialog.cancel();
						Log.d(TAG,"?_>");
					}
					// The early return skips the explicit close, because ResponseBody.string() has
					// already consumed and closed the body.
					return;
				}
			}
			// On an unsuccessful response or a null body, updateAvailable keeps its previous
			// value; only onFailure forces it to false.
			response.close();
			// スピナー終了
			loadingDialog.cancel();
			Log.d(TAG,"?_>");
		}

		@Override
		public final void onFailure(Call call, IOException e) {
			Log.d(TAG, "onFailure:" + call);
			// スピナー終了
			WebAccessApplication.updateAvailable = false;
			loadingDialog.cancel();

			Log.d(TAG,"?_>");
		}
	}

	/**
	 * Hides every FAB part for edit mode. Each field is null-checked, so this can run before
	 * onViewCreated has assigned them.
	 */
	public final void hideEditFabs() {
		if (addFab != null) {
			addFab.setVisibility(View.INVISIBLE);
			this.notifyEditState();
		}
		if (addLayout != null) {
			addLayout.setVisibility(View.GONE);
		}
		if (linkFab != null) {
			linkFab.hide();
		}
		if (addTitle != null) {
			addTitle.setVisibility(View.GONE);
		}
		if (linkLayout != null) {
			linkLayout.setVisibility(View.GONE);
		}
		if (mainFab != null) {
			mainFab.hide();
		}
		if (linkTitle != null) {
			linkTitle.setVisibility(View.GONE);
		}
		this.notifyEditState();
	}

	/**
	 * Reloads both lists from storage and redraws everything that depends on them: title, both
	 * adapters, empty message, shared section, menu, and FAB state for the current mode.
	 */
	public final void refreshLists() {
		var activity = this.getActiveActivity();
		if (activity == null) return;
		this.updateTitle();

		// Nas一覧を更新する
		WebAccessApplication.loadStorageList(activity);
		// Reassigned after the load so the adapter sees the list as it stands after the reload.
		this.nasAdapter.items = WebAccessApplication.getStorageList();
		this.nasAdapter.notifyDataSetInvalidated();

		try {
			this.nasAdapter.notifyDataSetChanged();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// Shareリストの更新
		WebAccessApplication.loadShareStorage(activity);
		// The share adapter's items are not reassigned here; showSharedList below reassigns them
		// through updateStorageListLayout when the shared list is non-empty.
		this.shareAdapter.notifyDataSetInvalidated();
		try {
			this.shareAdapter.notifyDataSetChanged();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// 空のメッセージ制御
		Log.d(TAG, "mNasList.size() = " + WebAccessApplication.getStorageList().size());
		Log.d(TAG, "mNasShareList.size() = " + WebAccessApplication.getShareStorageList().size());
		if (WebAccessApplication.getStorageList().size() == 0 &&
				WebAccessApplication.getShareStorageList().size() == 0) {
			this.emptyMessage.setVisibility(View.VISIBLE);
			this.showAddFab();
		} else {
			this.emptyMessage.setVisibility(View.INVISIBLE);
		}

		if (WebAccessApplication.getShareStorageList().size() > 0) {
			this.showSharedList();
		} else {
			this.hideSharedList();
		}

		this.invalidateMenu();

		// FABの状態のリフレッシュ
		if (this.mode == NasListMode.EDIT) {
			this.hideEditFabs();
		} else {
			this.showAddFab();
		}
	}

	public final boolean registerSharedStorage(String intentString) {
		// 共有Nasを登録する
		var context = this.getActiveActivity();
		boolean isSuccess = false;
		if (context == null) return false;
		intentString.substring(intentString.indexOf("://") + 3);
		String[] tmp_str = intentString.split("/");
		final int nameIndex = 3;
		final int dnsIndex = 2;
		final int typeIndex = 4;
		final String NAS_TYPE_SHARED = "axs";

		int list_number = 0;
		Log.d(TAG, "registerSharedStorageXML case nas : ".concat(intentString));
		if (tmp_str.length >= 5) {
			if (!intentString.equals(context.getString(R.string.help_url, WebAccessApplication.getAppVersion()))) {
				// 共有Nas
				String name;
				String DnsName;
				if (tmp_str[typeIndex].equals(NAS_TYPE_SHARED)) {
					name = tmp_str[nameIndex];
					DnsName = "";
				} else {
					DnsName = tmp_str[dnsIndex];
					name = "";
				}
				// Finds the first unused number N, so if files 0 and 1 exist the new entry goes to
				// nasshare_preference2.xml; each step adds 1 until a file is missing.
				while (true) {
					File sp = new File(PrefsAccessor.getPrefsPath(context) +
							"nasshare_preference" + list_number + ".xml");

					// 枝番が存在しなければ、nasshare_preference<枝番>.xmlを作成する
					if (sp.exists()==false) {
						String sFileName = sp.getPath();
						NasSettings.Config nas = new NasSettings.Config(this.requireContext());

						// 必須項目の設定
						nas.icon = -1;
						nas.name = name;
						nas.nasName = name;
						nas.dnsName = DnsName;
						// DNS checking is enabled only when a DNS name was taken from the link.
						if (DnsName.equals("")) {
							nas.dnsCheck = false;
						} else {
							nas.dnsCheck = true;
						}
						nas.shareName = intentString;

						// 日付の取得
						String sDelimiter = ":";
						StringBuilder strBuff = new StringBuilder();
						Calendar cal = Calendar.getInstance();
						strBuff.append(String.valueOf(cal.get(Calendar.YEAR))).append("/");
						strBuff.append(String.valueOf(cal.get(Calendar.MONTH) + 1)).append("/");
						strBuff.append(String.valueOf(cal.get(Calendar.DATE))).append(" ");
						strBuff.append(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))).append(sDelimiter);
						strBuff.append(String.valueOf(cal.get(Calendar.MINUTE))).append(sDelimiter);
						strBuff.append(String.valueOf(cal.get(Calendar.SECOND)));
						nas.registeredDate = strBuff.toString();

						// ファイルへ記録する
						PrefsSaver.savePrefs(sFileName, nas);

						isSuccess = true;
						break;
					} else {
						// ファイルが存在しないところまで検索する
						list_number++;
					}
				}
			}
		}

		// 共有NasListの読み込み
		WebAccessApplication.loadShareStorage(this.requireContext());

		// nasShareListの更新を通知する
		this.shareAdapter.notifyDataSetInvalidated();
		try {
			this.shareAdapter.notifyDataSetChanged();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	/**
	 * Makes the activity rebuild its options menu, including the items contributed by
	 * NasListMenuProvider.
	 */
	public final void invalidateMenu() {
		Activity activity = this.getActivity();
		if (activity != null) {
			activity.invalidateOptionsMenu();
		}
	}

	public final void updateTitle() {
		String title;
		if (this.mode == NasListMode.EDIT) {
			title = getString(R.string.nas_list_edit_title);
		} else {
			title = getString(R.string.nas_list_title);
		}
		this.setNasListTitle(title);
	}

	/**
	 * Does nothing unless the activity is an AppCompatActivity with a support action bar, which
	 * onViewCreated installs.
	 */
	private void setNasListTitle(String title) {
		var activity = this.getActivity();
		if (activity instanceof AppCompatActivity) {
			var ab = ((AppCompatActivity) activity).getSupportActionBar();
			if (ab != null) {
				ab.setTitle(title);
			}
		}
	}

	public final void showAddFab() {
		if (this.addFab != null) {
			this.addFab.setVisibility(View.VISIBLE);
			this.notifyEditState();
		}
	}

	/**
	 * Resets the list screen to NORMAL mode, shows or hides the shared section, shows and
	 * collapses the FAB, and then gives the toggle and both sub-item layouts a NasFabClickListener
	 * bound to this fragment, each with its own selector.
	 */
	public final void setupFabListeners() {
		var activity = this.getActiveActivity();
		if(activity == null) return;
		this.mode = NasListMode.NORMAL;
		// 共有Nasリストを表示する
		if (WebAccessApplication.getShareStorageList().size() > 0) {
			this.showSharedList();
		} else {
			this.hideSharedList();
		}
		// FABボタンを表示する
		this.showAddFab();
		this.collapseFab();

		this.addFab.setOnClickListener(new NasFabClickListener(this, 0));

		this.addLayout.setOnClickListener(new NasFabClickListener(this, 2));

		this.linkLayout.setOnClickListener(new NasFabClickListener(this, 1));
	}

	/**
	 * Skipped when no active activity exists; otherwise it refreshes the share adapter before
	 * revealing the header and the list.
	 */
	public final void showSharedList() {
		if (getActiveActivity() == null) return;
		this.updateStorageListLayout();
		binding.sharedHeader.setVisibility(View.VISIBLE);
		nasShareListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Flips between NORMAL and EDIT, updates the back callback, redraws both lists so their rows
	 * reflect the new mode, then sets the title and FAB state to match.
	 */
	public final void toggleEditMode()
	{
		// ナビゲーションバーの編集状態を切り替える
		this.mode = this.mode == NasListMode.EDIT ? NasListMode.NORMAL : NasListMode.EDIT;

		this.notifyEditState();

		// ListView の表示を更新する
		try {
			this.nasAdapter.notifyDataSetChanged();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		if (this.shareAdapter != null) {
			try {
				this.shareAdapter.notifyDataSetChanged();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		this.updateTitle();

		// FABボタンの表示を設定する
		if (this.mode == NasListMode.EDIT) {
			this.hideEditFabs();
		} else {
			this.showAddFab();
		}
	}

	/**
	 * Returns null when the fragment is detached or its activity is destroyed; callers use this as
	 * a guard before showing dialogs or starting tasks.
	 */
	public final FragmentActivity getActiveActivity() {
		var activity = getActivity();
		return activity == null || activity.isDestroyed() ? null : activity;
	}

	/**
	 * Exposes mode to the adapters through their host interfaces.
	 */
	@Override
	public final NasListMode getViewState() {
		return this.mode;
	}

	public final void hideSharedList() {
		Log.v(TAG, "hideSharedStorageList");
		// GONE rather than INVISIBLE, so the hidden section takes no space.
		nasShareListView.setVisibility(View.GONE);
		binding.sharedHeader.setVisibility(View.GONE);
	}

	// 編集モード中またはFAB展開中のみ戻るキーのコールバックを有効にする
	public final void notifyEditState() {
		// The callback is null until onCreateView creates it, so calls made before then are
		// ignored.
		if (this.backCallback != null) {
			boolean enabled = this.mode == NasListMode.EDIT || this.fabExpanded;
			this.backCallback.setEnabled(enabled);
		}
	}

	public final void exitEditMode() {
		// Toggles only when not in NORMAL mode, so calling it in normal mode has no effect.
		if (!Objects.equals(mode, NasListMode.NORMAL)) this.toggleEditMode();
	}

	/**
	 * Click handling for the shared list. In edit mode shared entries cannot be edited, so a
	 * message is shown; otherwise the entry at the clicked position of the shared list is opened.
	 */
	public static final class SharedNasClickListener implements AdapterView.OnItemClickListener {
		public final WeakReference<NasListFragment> fragmentRef;

		public SharedNasClickListener(NasListFragment self) {
			this.fragmentRef = new WeakReference<>(self);
		}

		@Override
		public final void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id
		) {
			var self = this.fragmentRef.get();
			if (self == null) return;

			var activity = self.getActiveActivity();
			if (activity == null) return;

			Log.d("SharedItemClkLit", "NasShareItemClickListener start");

			Log.d("SharedItemClkLit", "position = " + position);
			self.selectedPosition = position;

			if (self.mode == NasListMode.EDIT) {
				String strText;
				strText = self.getString(R.string.ok);
				String strTextC = self.getString(R.string.not_edit_shared_nas_message);
				AlertDialog.Builder dialogBuilder =
						new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);

				dialogBuilder.setMessage(strTextC);
				dialogBuilder.setPositiveButton(strText, null);
				Dialog dialog = dialogBuilder.create();
				try{
					dialog.show();
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				var item = WebAccessApplication.getShareStorageList().get(position);
				Log.d("SharedItemClkLit", "storage name = " + item.getDisplayName());

				// 選択されたNasの情報を表示する
				openNas(self, item);
			}
		}
	}

	/**
	 * Click handling for the storage list. It holds a weak reference to the fragment but, as an
	 * inner class, reaches the result launchers through NasListFragment.this. The FAB menu is
	 * collapsed before anything else.
	 */
	public final class StorageItemClickListener implements AdapterView.OnItemClickListener {
		public final WeakReference<NasListFragment> fragmentRef;

		public StorageItemClickListener(NasListFragment self) {
			this.fragmentRef = new WeakReference<>(self);
		}

		@Override
		public final void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id
		) {
			var self = this.fragmentRef.get();
			if (self == null) return;

			var activity = self.getActiveActivity();
			if (activity == null) return;
			self.collapseFab();

			// 項目をクリックしたときの処理を行う
			Log.d("StorageItemClkListener", "StorageItemClickListener");
			Log.d("StorageItemClkListener", "position = " + position);

			self.selectedPosition = position;

			BackupTarget item = WebAccessApplication.getStorageList().get(position);
			Dialog dialog;
			// In edit mode with no backup pending, the entry's preference screen opens:
			// backupState 2 goes through startNasLogin, which disables backup first, and other
			// entries go straight to nasPrefLauncher. Edit mode is then left. With a backup
			// pending, MultiActionClickListener handles the user's confirmation first.
			if (self.mode == NasListMode.EDIT) {
				if (!WebAccessApplication.backupPending) {
					// 項目の編集作業を行う
					int nasType = item.getConfig().backupState;
					if (nasType == 2) {
						String fileName = WebAccessApplication.getStorageList().get(self.selectedPosition).getFileName();
						NasListFragment.this.startNasLogin(fileName);
					} else {
						Intent intent = new Intent(self.requireContext(), NasPrefActivity.class);
						intent.putExtra("FILE_NAME", WebAccessApplication.getStorageList().get(self.selectedPosition).getFileName());
						NasListFragment.this.nasPrefLauncher.launch(intent);
					}
					// 編集状態を解除する
					self.exitEditMode();
					self.updateTitle();
					return;
				}
				AlertDialog.Builder dialogBuilder =
						new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);

				String strText2 = self.getString(R.string.autoup_config_change_cancel_dialog);
				dialogBuilder.setMessage(strText2);
				dialogBuilder.setPositiveButton(self.getString(R.string.yes), new MultiActionClickListener(this, 1, self));
				dialogBuilder.setNegativeButton(self.getString(R.string.no), null);
				dialogBuilder.setCancelable(false);

				dialog = dialogBuilder.create();
			} else {
				Nas nas = (Nas)item;
				Log.d("StorageItemClkListener", "dnscheck:" + nas.useCustomUrl);

				boolean isOnlineMode;
				// Settings are reloaded so the version check below sees the stored privacy policy
				// version.
				WebAccessApplication.loadAppSettings(self.requireContext());
				// サービス定義ファイルのバージョンチェック
				if (WebAccessApplication.settings.privacyPolicyVersion == 0.0 && !nas.useCustomUrl) {
					try{
						self.checkVersionFile(self.getString(R.string.privacy_policy_version_definition_file_url));
					}catch (Exception e){
						e.printStackTrace();
					}
					isOnlineMode = false;
				} else {
					isOnlineMode = true;
				}

				if( !isOnlineMode ){
					return;
				}

				// With no backup pending the NAS opens immediately; otherwise the user is warned
				// about the running auto upload, and SslDialogClickListener carries the item if
				// they choose to go on.
				if(!WebAccessApplication.backupPending) {
					openNas(self, item);
					return;
				}
				AlertDialog.Builder dialogBuilder =
						new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);

				String title = self.getString(R.string.now_autouploading_alert_title);
				dialogBuilder.setTitle(title);
				dialogBuilder.setMessage(self.getString(R.string.now_autouploading_alert_message));
				dialogBuilder.setPositiveButton(self.getString(R.string.now_autouploading_alert_positive_button),
						new SslDialogClickListener(self, 1, item));
				dialogBuilder.setNegativeButton(self.getString(R.string.now_autouploading_alert_negative_button), null);
				dialogBuilder.setCancelable(false);
				dialog = dialogBuilder.create();
			}
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ドラッグによる並べ替えを処理し、終了時に新しい順序を保存する
	public static final class StorageSortCallback extends StorageListView.SortCallback {
		public StorageListView listView = null;
		public ArrayList<BackupTarget> items = null;
		public final boolean shared;
		public final WeakReference<NasListFragment> fragmentRef;

		public StorageSortCallback(NasListFragment self, boolean shared) {
			this.shared = shared;
			this.fragmentRef = new WeakReference<>(self);
		}

		@Override
		public final int onDragStart(int position) {
			var self = this.fragmentRef.get();
			// With the fragment gone, -1 is returned instead of the start position.
			if (self == null) return -1;

			// 対象のリストを取得する
			if (this.shared) {
				this.listView = self.nasShareListView;
				this.items = WebAccessApplication.getShareStorageList();
			} else {
				this.listView = self.nasListView;
				this.items = WebAccessApplication.getStorageList();
			}

			this.listView.invalidateViews();

			return position;
		}

		@Override
		public final boolean onDragEnd(int from, int to) {
			var self = this.fragmentRef.get();
			// With the fragment gone, nothing is renumbered or saved and only the base behaviour
			// runs.
			if (self == null) return super.onDragEnd(from, to);

			this.listView.invalidateViews();

			// 新しいアイテム順に従って、順序を更新する
			for (int i = 0; i < this.items.size(); i++) {
				this.items.get(i).setIndex(i);
			}

			// Each shared entry is saved to its own file under its existing file name; a missing
			// shared list is first replaced by an empty one.
			if (this.shared) {
				// 共有Nasをファイルに保存する
				Context context = self.requireContext();
				Log.d("WebAccessApplication", "saveShareStorageList");
				if (WebAccessApplication.shareStorageList == null) {
					WebAccessApplication.shareStorageList = new ArrayList<>();
				}
				ArrayList<BackupTarget> list = WebAccessApplication.shareStorageList;
				Log.d("StorageListFile", "saveStorageList");
				for (int i = 0; list.size() > i; i++) {
					list.get(i).save(context, list.get(i).getFileName());
				}
				Log.d("StorageListFile", "loadStorageList : list size = " + list.size());
			} else {
				// Nasをファイルに保存する
				WebAccessApplication.saveStorageList(self.requireContext());
			}

			// リストを更新する
			self.refreshLists();

			return super.onDragEnd(from, to);
		}

		@Override
		public final int onMove(int from, int to) {
			var self = this.fragmentRef.get();
			if (self == null) return from;

			// 項目を移動させる
			if (from >= 0 && to >= 0 && from != to) {
				if (from < to) {
					BackupTarget move = this.items.get(from);
					for (int i = from; i < to; i++) {
						BackupTarget tmp = this.items.get(i + 1);
						this.items.set(i, tmp);
					}
					this.items.set(to, move);
				} else if (from > to) {
					BackupTarget move = this.items.get(from);
					for (int i = from; i > to; i--) {
						BackupTarget tmp = this.items.get(i - 1);
						this.items.set(i, tmp);
					}
					this.items.set(to, move);
				}

				this.listView.invalidateViews();
				return to;
			} else {
				return from;
			}
		}
	}

	/**
	 * NORMAL shows the add FAB and opens entries on click; EDIT hides the FABs, changes the title
	 * and opens preferences on click.
	 */
	public enum NasListMode {
		NORMAL,
		EDIT
	}
}
