/*
 * Supplies the file list's options menu. It inflates file_list_menu, maps each selected item to an
 * action on the fragment, and rebuilds item visibility on each prepare pass. Item actions open
 * dialogs, start background tasks, switch between list and grid, or set a media filter, and many
 * of them call cancelPendingLoad first. onPrepareMenu leaves edit mode first and hides the list,
 * send and filter groups. It then reveals items based on pending send paths, the fragment's
 * viewMode, the shared login or share-list state, and the view model's state code. The fragment's
 * fields, its view model and WebAccessApplication settings are read and written from both menu
 * callbacks.
 */
package app.ui3;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;

import app.filebrowser.ContentViewModel;
import app.filebrowser.FileListViewModel;
import app.filebrowser.FragmentUtils;
import app.fileexplorer.ui.EditMenu;
import app.media.InputHelper;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;
import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class FileListMenuProvider implements MenuProvider {
	/**
	 * Every handler works through this fragment's public fields, including its dialogs, edit text
	 * fields, edit menu and view model.
	 */
	public final FileListFragment fragment;

	public FileListMenuProvider(FileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.file_list_menu, menu);
	}

	@Override
	public final boolean onMenuItemSelected(MenuItem menuItem) {
		// Stays false when no usable activity or service is found, so the item is reported as
		// unhandled.
		boolean handled = false;
		if (menuItem.getItemId() == R.id.menu_mkdir) {
			// Clears the previous name before the fragment's shared folder name dialog is shown
			// again.
			fragment.folderNameEdit.setText("");
			try {
				fragment.folderNameDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs after show because AlertDialog buttons exist only once the dialog is
			// shown. OK starts disabled while the name is empty.
			fragment.folderNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			InputHelper.focusEditText(fragment.folderNameEdit);
			return true;
		} else {
			if (menuItem.getItemId() == R.id.menu_purge) {
				int code = FileListFragment.DEFAULT_CODE;
				FragmentActivity activity = fragment.getAliveActivity();
				if (activity != null) {
					// The task gets the fragment and the live activity, and is executed with a
					// single null Void parameter.
					new PurgeFilesTask(fragment, activity).execute(new Void[]{null});
					handled = true;
				}
				return handled;
			} else if (menuItem.getItemId() == R.id.menu_pic_video) {
				int code = FileListFragment.DEFAULT_CODE;
				fragment.onMenuTakeButtonClick();
				return true;
			} else if (menuItem.getItemId() == R.id.menu_upload_file) {
				int code = FileListFragment.DEFAULT_CODE;
				fragment.onMenuUploadButtonClick();
				return true;
			} else if (menuItem.getItemId() == R.id.menu_reload) {
				int code = FileListFragment.DEFAULT_CODE;
				FragmentActivity activity = fragment.getAliveActivity();
				if (activity != null) {
					new ShareContentLoadTask(fragment, activity).execute(new Void[]{null});
					handled = true;
				}
				return handled;
			} else if (menuItem.getItemId() == R.id.menu_search) {
				int code = FileListFragment.DEFAULT_CODE;
				FragmentActivity activity = fragment.getAliveActivity();
				if (activity != null) {
					String okText = activity.getString(R.string.ok);
					String cancelText = activity.getString(R.string.cancel);
					String title = activity.getString(R.string.search_file);
					String message = activity.getString(R.string.search_msg);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
					builder.setPositiveButton(okText, new SearchClickListener(fragment, activity));
					builder.setNegativeButton(cancelText, new NoOpDialogListener(0));
					builder.setCancelable(false);
					// New views are stored in the fragment's renameEdit and folderErrorText
					// fields, replacing any from an earlier dialog. Code that reads those fields
					// afterwards sees this search dialog's input.
					fragment.renameEdit = new EditText(activity);
					// Plain single-line text.
					fragment.renameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					// Full width, natural height.
					ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// The 16dp padding resource is converted to pixels and used as the margin on
					// all four sides of the input.
					int dimensionPixelOffset = activity.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_padding_16dp);
					layoutParams.setMargins(dimensionPixelOffset, dimensionPixelOffset, dimensionPixelOffset, dimensionPixelOffset);
					fragment.renameEdit.setLayoutParams(layoutParams);
					fragment.folderErrorText = new TextView(activity);
					fragment.folderErrorText.setTextColor(Color.RED);
					LinearLayout linearLayout = new LinearLayout(activity);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.addView(fragment.renameEdit);
					linearLayout.addView(fragment.folderErrorText);
					InputHelper.focusEditText(fragment.renameEdit);
					// The dialog is kept in fragment.alertDialog, and its view is set before show
					// so the input and error text appear inside it.
					fragment.alertDialog = builder.create();
					fragment.alertDialog.setTitle(title);
					fragment.alertDialog.setMessage(message);
					AlertDialog dialog = fragment.alertDialog;
					dialog.setView(linearLayout);
					try {
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					handled = true;
				}
				return handled;
			} else if (menuItem.getItemId() == R.id.menu_login) {
				fragment.onLoginClick();
				return true;
			} else if (menuItem.getItemId() == R.id.menu_logout) {
				Log.d("FileListFragment", "LogoutButtonClickListener:onClick");
				// Logout uses getActivity rather than getAliveActivity, unlike the other
				// task-starting items.
				FragmentActivity activity = fragment.getActivity();
				if (activity != null) {
					new NowProcessingTask(fragment, activity, fragment).execute(new Void[]{null});
					handled = true;
				}
				return handled;
			} else if (menuItem.getItemId() == R.id.menu_edit) {
				// Pending loads are stopped before edit mode so the edit buttons reflect a stable
				// view state. The buttons are updated from the edit menu's view model before its
				// container is made visible.
				fragment.cancelPendingLoad();
				fragment.editMenu.setProtocol(fragment.protocol);
				EditMenu editMenu = fragment.editMenu;
				editMenu.updateButtons(editMenu.viewModel.viewState);
				editMenu.container.setVisibility(View.VISIBLE);
				// posts a delayed task for the fragment on the main thread
				new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.MoreActionsRunnable(7, fragment), 500L);
				// While this flag is true, onPrepareMenu calls exitEditMode, so the next prepare
				// pass leaves edit mode.
				editMenu.editMode = true;
				fragment.updateEditMenu();
				return true;
			} else if (menuItem.getItemId() == R.id.menu_list) {
				int code = FileListFragment.DEFAULT_CODE;
				fragment.cancelPendingLoad();
				fragment.showListView();
				// listViewStyle 1 means list and 0 means icon grid. It is saved at once so the
				// choice persists.
				WebAccessApplication.settings.listViewStyle = 1;
				WebAccessApplication.saveAppSettings();
				return true;
			} else if (menuItem.getItemId() == R.id.menu_icon) {
				int code = FileListFragment.DEFAULT_CODE;
				fragment.cancelPendingLoad();
				fragment.showGridView();
				WebAccessApplication.settings.listViewStyle = 0;
				WebAccessApplication.saveAppSettings();
				return true;
			} else if (menuItem.getItemId() == R.id.menu_music_play) {
				int code = FileListFragment.DEFAULT_CODE;
				FragmentActivity activity = fragment.getActivity();
				if (activity != null) {
					fragment.cancelPendingLoad();
					Log.d("FileListFragment", "onMenuMusicPlayButtonClick:");
					// Playback starts at index 0 of the fragment's audio.
					fragment.startAudioPlayback(activity, 0);
					handled = true;
				}
				return handled;
			} else if (menuItem.getItemId() == R.id.menu_music_stop) {
				int code = FileListFragment.DEFAULT_CODE;
				WebAccessService webAccessService = fragment.getWebAccessService();
				if (webAccessService != null) {
					fragment.cancelPendingLoad();
					// Without a service, nothing is stopped and the item is reported as unhandled.
					webAccessService.stop();
					handled = true;
				}
				return handled;
			} else if (menuItem.getItemId() == R.id.menu_send_cansel) {
				// Clearing the pending paths makes the next onPrepareMenu pass skip the send menu
				// and show the normal menu.
				FileViewActivity.pendingPaths = null;
				return true;
			} else if (menuItem.getItemId() == R.id.menu_send_upload) {
				int code = FileListFragment.DEFAULT_CODE;
				// The result of uploadPendingFiles is returned as this item's handled value.
				return fragment.uploadPendingFiles();
			} else if (menuItem.getItemId() == R.id.menu_send_login) {
				fragment.onLoginClick();
				return true;
			} else if (menuItem.getItemId() == R.id.menu_download_files) {
				int code = FileListFragment.DEFAULT_CODE;
				// The application instance is the intent's context, and mode 2 is passed as the
				// LocalFileSelectMode extra.
				Intent intent = new Intent(WebAccessApplication.instance, LocalFileSelect.class);
				intent.putExtra("LocalFileSelectMode", 2);
				fragment.startActivity(intent);
				return true;
			} else if (menuItem.getItemId() == R.id.menu_video) {
				int code = FileListFragment.DEFAULT_CODE;
				fragment.cancelPendingLoad();
				// The three filter items set viewModel.viewMode to 3 for video, 4 for picture and
				// 2 for music, then refresh the adapter and edit menu. They return false.
				fragment.viewModel.viewMode = 3;
				fragment.notifyAdapterChanged();
				fragment.updateEditMenu();
				return false;
			} else if (menuItem.getItemId() == R.id.menu_picture) {
				int code = FileListFragment.DEFAULT_CODE;
				fragment.cancelPendingLoad();
				fragment.viewModel.viewMode = 4;
				fragment.notifyAdapterChanged();
				fragment.updateEditMenu();
				return false;
			} else if (menuItem.getItemId() == R.id.menu_music) {
				int code = FileListFragment.DEFAULT_CODE;
				fragment.cancelPendingLoad();
				fragment.viewModel.viewMode = 2;
				fragment.notifyAdapterChanged();
				fragment.updateEditMenu();
				return false;
			} else if (menuItem.getItemId() == R.id.menu_clear_filter) {
				// Returns false after resetMode, like the filter items.
				fragment.resetMode();
				return false;
			}
		}
		return false;
	}

	@Override
	public final void onPrepareMenu(Menu menu) {
		Log.v("FileListFragment", "onPrepareMenu");
		// Preparing the menu always ends edit mode first, which is why the edit handler sets the
		// flag only after its setup.
		if (fragment.editMenu.editMode) {
			Log.d("FileListFragment", "mEditMenu.isOpened");
			fragment.exitEditMode();
		}
		// All three groups are hidden first, and each branch below reveals only what it needs.
		menu.setGroupVisible(R.id.menu_list_group, false);
		menu.setGroupVisible(R.id.menu_send_group, false);
		menu.setGroupVisible(R.id.menu_filter_group, false);
		// Send mode: paths are waiting to be sent, so the send group is shown instead of the list
		// group.
		if (FileViewActivity.pendingPaths != null) {
			ContentViewModel.ViewState viewState = fragment.sharedViewModel.viewState;
			// When the state code is not 0, the send upload item is hidden and login is offered
			// unless the user is already logged in.
			if (fragment.viewModel.getStateCode() != 0) {
				if (fragment.viewModel.getStateCode() == 0) {
					InputHelper.vibrate(fragment.requireActivity());
					return;
				}
				menu.setGroupVisible(R.id.menu_send_group, true);
				menu.findItem(R.id.menu_send_upload).setVisible(false);
				menu.findItem(R.id.menu_send_login).setVisible(viewState != ContentViewModel.ViewState.LOGIN);
				return;
			}
			menu.setGroupVisible(R.id.menu_send_group, true);
			// At state code 0, upload is shown only when logged in and is enabled only when the
			// current item is selected.
			menu.findItem(R.id.menu_send_upload).setVisible(viewState == ContentViewModel.ViewState.LOGIN);
			menu.findItem(R.id.menu_send_login).setVisible(viewState != ContentViewModel.ViewState.LOGIN);
			boolean isCurrentSelected = fragment.viewModel.isCurrentSelected();
			menu.findItem(R.id.menu_send_upload).setEnabled(isCurrentSelected);
		} else if (fragment.viewMode == 3) {
			menu.findItem(R.id.menu_clear_filter).setVisible(true);
		} else {
			ContentViewModel.ViewState viewState = fragment.sharedViewModel.viewState;
			int viewMode = fragment.viewModel.viewMode;
			menu.setGroupVisible(R.id.menu_list_group, true);
			// Each item offers the style that is not showing, so list is visible while the grid is
			// shown, and vice versa.
			menu.findItem(R.id.menu_list).setVisible(fragment.thumbGrid.isShown());
			menu.findItem(R.id.menu_icon).setVisible(fragment.listView.isShown());
			WebAccessService webAccessService = fragment.getWebAccessService();
			// Play and stop are mutually exclusive based on isPlaying. Both are hidden when no
			// service is available.
			if (webAccessService != null) {
				menu.findItem(R.id.menu_music_play).setVisible(!webAccessService.isPlaying());
				menu.findItem(R.id.menu_music_stop).setVisible(webAccessService.isPlaying());
			} else {
				menu.findItem(R.id.menu_music_play).setVisible(false);
				menu.findItem(R.id.menu_music_stop).setVisible(false);
			}
			FileListViewModel fileListViewModel = fragment.viewModel;
			int audioCount = 0;
			// A null musicIndices counts as zero tracks, and play is then hidden even if the
			// service is idle.
			if (fileListViewModel.musicIndices == null) {
				Log.e("FileListViewModel", "AudioList == null");
			} else {
				Log.e("FileListViewModel", "AudioList.size() = " + fileListViewModel.musicIndices.size());
				audioCount = fileListViewModel.musicIndices.size();
			}
			if (audioCount == 0) {
				menu.findItem(R.id.menu_music_play).setVisible(false);
			}
			Log.d("FileListFragment", "onPrepareOptionsMenu : " + viewState);
			Log.d("FileListFragment", "MediaDataManager.isTopDirectory=" + fragment.viewModel.getStateCode());
			Log.d("FileListFragment", "mStorage.getDefaultListState():".concat(FragmentUtils.mediaTypeName(1)));
			Log.d("FileListFragment", "mCurrentThumbAdpter:" + fragment.currentAdapter);
			// Share list state: account, edit, upload, mkdir and search are hidden, and the media
			// filters are shown. Clear filter appears only when a filter is active, meaning
			// viewMode is not 1.
			if (viewState == ContentViewModel.ViewState.SHARE_LIST) {
				menu.findItem(R.id.menu_login).setVisible(false);
				menu.findItem(R.id.menu_logout).setVisible(false);
				menu.findItem(R.id.menu_edit).setVisible(false);
				menu.findItem(R.id.menu_uploadmenu).setVisible(false);
				menu.findItem(R.id.menu_mkdir).setVisible(false);
				menu.findItem(R.id.menu_search).setVisible(false);
				menu.findItem(R.id.menu_music).setVisible(true);
				menu.findItem(R.id.menu_video).setVisible(true);
				menu.findItem(R.id.menu_picture).setVisible(true);
				menu.findItem(R.id.menu_clear_filter).setVisible(viewMode != 1);
				checkViewModeItem(menu);
				return;
			}
			// Login is shown only when logged out and logout only when logged in. Any other state
			// hides both.
			menu.findItem(R.id.menu_login).setVisible(viewState == ContentViewModel.ViewState.LOGOUT);
			menu.findItem(R.id.menu_logout).setVisible(viewState == ContentViewModel.ViewState.LOGIN);
			int currentDirectory = fragment.viewModel.getStateCode();
			// State code -1 hides the list group again, leaving only the login or logout item set
			// above.
			if (currentDirectory == -1) {
				menu.setGroupVisible(R.id.menu_list_group, false);
			} else if (currentDirectory != 0) {
				if (currentDirectory != 1) {
					// State codes other than -1, 0 and 1 return here, leaving the list group
					// visible with the login and logout items set.
					return;
				}
				menu.findItem(R.id.menu_edit).setVisible(false);
				menu.findItem(R.id.menu_uploadmenu).setVisible(false);
				menu.findItem(R.id.menu_mkdir).setVisible(false);
				// At state code 1, only purge may remain among the editing items, and only when
				// logged in. The filters and play are hidden.
				menu.findItem(R.id.menu_purge).setVisible(viewState == ContentViewModel.ViewState.LOGIN);
				menu.findItem(R.id.menu_search).setVisible(false);
				menu.findItem(R.id.menu_music_play).setVisible(false);
				menu.findItem(R.id.menu_music).setVisible(false);
				menu.findItem(R.id.menu_video).setVisible(false);
				menu.findItem(R.id.menu_picture).setVisible(false);
				MenuItem clearFilterItem = menu.findItem(R.id.menu_clear_filter);
				clearFilterItem.setVisible(false);
			} else {
				// State code 0 shows the full set. Upload, mkdir and purge need login, and the
				// upload and mkdir items are enabled only when the current item is selected.
				menu.findItem(R.id.menu_edit).setVisible(true);
				menu.findItem(R.id.menu_uploadmenu).setVisible(viewState == ContentViewModel.ViewState.LOGIN);
				menu.findItem(R.id.menu_mkdir).setVisible(viewState == ContentViewModel.ViewState.LOGIN);
				menu.findItem(R.id.menu_purge).setVisible(viewState == ContentViewModel.ViewState.LOGIN);
				menu.findItem(R.id.menu_search).setVisible(true);
				menu.findItem(R.id.menu_music).setVisible(true);
				menu.findItem(R.id.menu_video).setVisible(true);
				menu.findItem(R.id.menu_picture).setVisible(true);
				MenuItem clearFilterItem = menu.findItem(R.id.menu_clear_filter);
				clearFilterItem.setVisible(viewMode != 1);
				checkViewModeItem(menu);
				boolean selected = fragment.viewModel.isCurrentSelected();
				menu.findItem(R.id.menu_uploadmenu).setEnabled(selected);
				menu.findItem(R.id.menu_pic_video).setEnabled(selected);
				menu.findItem(R.id.menu_upload_file).setEnabled(selected);
				menu.findItem(R.id.menu_mkdir).setEnabled(selected);
			}
		}
	}

	/**
	 * Checks the item for the active filter from viewModel.viewMode. For example, viewMode 2 gives
	 * ordinal 1 and checks music, 3 gives ordinal 2 and checks video, and 4 gives ordinal 3 and
	 * checks picture. Any other value checks nothing.
	 */
	public final void checkViewModeItem(Menu menu) {
		int ordinal = this.fragment.viewModel.viewMode - 1;
		int itemId = R.id.menu_music;
		if (ordinal != 1) {
			if (ordinal != 2) {
				itemId = R.id.menu_picture;
				if (ordinal != 3) {
					return;
				}
			} else {
				itemId = R.id.menu_video;
			}
		}
		menu.findItem(itemId).setChecked(true);
	}
}
