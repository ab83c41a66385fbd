/*
 * Runs the edit bar of the remote file list: it builds the selection label, turns the share, copy,
 * move, rename, delete, paste and download buttons on or off, and starts each server operation as
 * a ProgressTask. The clipboard lives in the shared ContentViewModel. Copy and move clicks fill
 * items, selectedItem and pending, the paste click snapshots them into pasteList, and CopyMoveTask
 * consumes that snapshot. Selections are always read from the host fragment's FileListViewModel,
 * and requests go through connection.getProtocol(). Every task ends by passing its result code to
 * showResult and then calling close(). host, connection, the dialogs, nameInput and the buttons
 * must be assigned before any listener fires, because the constructor only builds the day-choice
 * dialog.
 */
package app.fileexplorer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import api.ApiResponse;
import storage.BackupTarget;
import app.ui3.ActionClickListener;
import app.ui3.DialogClickListener;
import app.ui3.FileListActionListener;
import app.ui3.PermissionDialogClickListener;
import app.filebrowser.ContentViewModel;
import app.filebrowser.FileListViewModel;
import app.filebrowser.FileNameList;
import app.filebrowser.SortedFileList;
import app.model.file.FileItem;
import notice.MessageRunnable;
import app.util.PermissionUtils;
import nas.protocol.ListRequest;
import nas.protocol.MoveRequest;
import nas.protocol.NasCommand;
import nas.protocol.NasCpRequest;
import nas.protocol.ProgressTask;
import nas.protocol.ShareRequest;
import app.media.FileUtil;
import app.media.InputHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.FileExplorer.ExclusiveButton;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class EditMenu {
   /**
    * Holds the name typed in the rename dialog; RenameTask copies its text when the task is
    * constructed.
    */
   public EditText nameInput;
   /**
    * Receives the share URL when ShareTask succeeds; ShareClickListener points it at mailExecutor
    * before the day dialog opens.
    */
   public SharePostExecutor shareExecutor;
   public BackupTarget connection;
   /**
    * Snapshot of the clipboard taken on each paste click, so that later clipboard changes do not
    * alter a paste in progress.
    */
   public ArrayList<FileItem> pasteList;
   /**
    * Existing entries that CopyMoveTask removes from the server before it pastes anything; the
    * paste click resets it to an empty list.
    */
   public ArrayList<FileItem> pendingFiles;
   /**
    * When true, close() leaves the clipboard intact; the paste click sets it to false, so closing
    * after a paste clears the clipboard.
    */
   public boolean pasteReady;
   public LinearLayout container;
   /**
    * Set when no mail app could be started for a share; showResult reads it once, resets it, and
    * then reports no completion.
    */
   public boolean mailerMissing;
   public TextView selectLabel;
   public ExclusiveButton sharedButton;
   public ExclusiveButton copyButton;
   public ExclusiveButton moveButton;
   public ExclusiveButton renameButton;
   public ExclusiveButton deleteButton;
   public ExclusiveButton pasteButton;
   public ExclusiveButton downloadButton;
   public ShareClickListener shareDialogOpener;
   public DownloadClickListener downloadListener;
   public RenameClickListener renameOpener;
   public DeleteClickListener deleteOpener;
   public Host host;
   public AlertDialog deleteDialog;
   public TextView errorText;
   public AlertDialog errorDialog;
   public AlertDialog renameDialog;
   public boolean editMode = false;
   /**
    * Keeps the day count picked in the share dialog, which is also used for the link lifetime and
    * the expiry shown in the mail.
    */
   public final DaysSelectListener daysListener = new DaysSelectListener();
   public final MailShareExecutor mailExecutor = new MailShareExecutor();
   public final ContentViewModel viewModel;
   /**
    * A weak reference, so the menu does not keep a finished activity alive; every use checks for
    * null first.
    */
   public final WeakReference<Activity> activityRef;
   public final AlertDialog daysDialog;

   /**
    * Builds only the share-days dialog; the other dialogs, views and listeners held in public
    * fields are assigned from outside.
    */
   public EditMenu(ContentViewModel vm, FragmentActivity activity) {
      this.viewModel = vm;
      this.activityRef = new WeakReference<>(activity);
      String title = activity.getString(R.string.share_msg_selecte_days);
      String ok = activity.getString(R.string.ok);
      String ng = activity.getString(R.string.cancel);
      // Labels run from "1" to "30": index i shows i + 1, matching DaysSelectListener, which turns
      // choice index which into which + 1.
      String[] days = new String[30];
      for (int i = 0; i < 30; i++) {
         days[i] = String.valueOf(i + 1);
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
      builder.setTitle(title);
      // Index 0 (one day) is checked at first, which agrees with the listener's starting value of
      // days = 1.
      builder.setSingleChoiceItems(days, 0, this.daysListener);
      builder.setCancelable(true);
      builder.setPositiveButton(ok, new DialogActionListener(this, 0));
      builder.setNegativeButton(ng, new ConfirmDialogActionListener(this, 0));
      this.daysDialog = builder.create();
   }

   /**
    * Maps a task's result code to a message and returns true only for HTTP 200. Callers reload the
    * list only when it returns true. A share whose mail app was missing returns false even on 200,
    * and resets the flag for the next share.
    */
   public static boolean showResult(EditMenu menu, Activity activity, Integer result, String path, String command) {
      Log.d("EditMenu", "showCommandDialog result : " + result + " path : " + path + " command : " + command);
      String msg = "";
      if (result == HttpURLConnection.HTTP_OK) {
         if (command.equals(activity.getString(R.string.share))) {
            msg = activity.getString(R.string.command_complete_share);
            // no mailer could be started for the share, so no completion is reported
            if (menu.mailerMissing) {
               menu.mailerMissing = false;
               return false;
            }
         } else if (command.equals(activity.getString(R.string.copy))) {
            msg = activity.getString(R.string.command_complete_copy);
         } else if (command.equals(activity.getString(R.string.move))) {
            msg = activity.getString(R.string.command_complete_move);
         } else if (command.equals(activity.getString(R.string.rename))) {
            msg = activity.getString(R.string.command_complete_rename);
         } else if (command.equals(activity.getString(R.string.delete))) {
            msg = activity.getString(R.string.command_complete_delete);
         }

         // On API level 25 (N_MR1) the success message is skipped, but true is still returned so
         // the caller reloads.
         if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            activity.runOnUiThread(new MessageRunnable(activity, msg));
         }
         return true;
      }

      // Set only for codes whose message is a fixed string; those codes also call the fragment
      // after the switch.
      int errorId = 0;
      switch (result) {
         case HttpURLConnection.HTTP_FORBIDDEN:
            msg = activity.getString(R.string.forbidden_error);
            break;
         // -6 is the code the tasks return when cancelled and the code their cancelTask methods
         // pass directly.
         case -6:
            msg = activity.getString(R.string.process_cancelled);
            break;
         // A server 404 and -4 (what errorCodeFor returns for a file) share the file error; -5,
         // the folder form, gets the folder error.
         case HttpURLConnection.HTTP_NOT_FOUND:
         case -4:
            errorId = R.string.file_get_error;
            break;
         case -5:
            errorId = R.string.folder_get_error;
            break;
         case -3:
         case -2:
         case -1:
            errorId = R.string.command_socket_error;
            break;
         // In this case result is 0, so showSessionError runs. msg stays empty, so no error dialog
         // is shown.
         case 0: {
            FileListFragment fragment = ((FileListFragment.FileListHost) menu.host).getFragment();
            if (result == 0) {
               fragment.showSessionError();
            } else {
               fragment.handleLogout();
            }
            msg = "";
            break;
         }
         // Any other code gets a per-command message with the path filled in. For example, a 500
         // from delete on "/a/b" formats command_error_delete with "/a/b". The list is then
         // reloaded.
         default: {
            String format;
            if (command.equals(activity.getString(R.string.share))) {
               format = activity.getString(R.string.command_error_share);
            } else if (command.equals(activity.getString(R.string.copy))) {
               format = activity.getString(R.string.command_error_copy);
            } else if (command.equals(activity.getString(R.string.move))) {
               format = activity.getString(R.string.command_error_move);
            } else if (command.equals(activity.getString(R.string.rename))) {
               format = activity.getString(R.string.command_error_rename);
            } else if (!command.equals(activity.getString(R.string.delete))) {
               format = "";
            } else {
               format = activity.getString(R.string.command_error_delete);
            }
            msg = String.format(format, path);
            ((FileListFragment.FileListHost) menu.host).reload();
            break;
         }
      }

      // errorId is only set for 404, -1 to -5, so result is never 0 here and the fragment's
      // handleLogout runs for each of them.
      if (errorId != 0) {
         msg = activity.getString(errorId);
         FileListFragment fragment = ((FileListFragment.FileListHost) menu.host).getFragment();
         if (result == 0) {
            fragment.showSessionError();
         } else {
            fragment.handleLogout();
         }
      }

      // An empty message means no dialog; this covers code 0 and unmatched commands.
      if (!msg.equals("")) {
         menu.errorDialog.setTitle(command);
         menu.errorDialog.setMessage(msg);
         // A failure to show the dialog is printed and ignored, and false is still returned.
         try {
            menu.errorDialog.show();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return false;
   }

   /**
    * Returns -5 when the first entry of the SortedFileList selection is a folder, otherwise -4. An
    * empty selection also gives -4, so a not-found target reached through selectedIndex is always
    * reported as a file.
    */
   public static int errorCodeFor(FileListViewModel model) {
      int size = new SortedFileList(model).size();
      Log.d("EditMenu", "mMediaDataManager.getCheckList().size=" + size);
      return size != 0 && new SortedFileList(model).get(0).isDirectory() ? -5 : -4;
   }

   /**
    * Clears the clipboard unless a paste marked it ready, then always asks the fragment to leave
    * edit mode.
    */
   public final void close() {
      if (!this.pasteReady) {
         this.finishEdit();
      }
      ((FileListFragment.FileListHost) this.host).getFragment().exitEditMode();
   }

   /**
    * Resets the clipboard; with pending false, the next paste would run as a move until a copy
    * click sets it again.
    */
   public final void finishEdit() {
      ContentViewModel vm = this.viewModel;
      vm.items = null;
      vm.pending = false;
      vm.selectedItem = null;
      if (this.pasteList != null) {
         this.pasteList = null;
      }

      if (this.pendingFiles != null) {
         this.pendingFiles = null;
      }
   }

   /**
    * Recomputes the selection label and the enabled state of every edit button from the fragment's
    * current selection. state decides whether actions that need the server are allowed; only LOGIN
    * enables them.
    */
   public final void updateButtons(ContentViewModel.ViewState state) {
      FileListViewModel fileModel = ((FileListFragment.FileListHost) this.host).getFragment().viewModel;
      // The count comes from localIndices, while sizes and directory checks use the SortedFileList
      // built from the same model.
      int count = fileModel.localIndices.size();
      ArrayList<FileItem> files = new SortedFileList(fileModel);
      long fileSize = 0L;
      long sumSize = 0L;
      boolean hasDirectory = false;

      // the total size is only shown when no folder is selected
      for (int i = 0; i < files.size(); ++i) {
         sumSize += files.get(i).getSize();
         if (files.get(i).isDirectory()) {
            hasDirectory = true;
            break;
         }
      }

      if (!hasDirectory) {
         fileSize = sumSize;
      }

      // Bounds are strict and values are floored. For example, 5000 bytes gives "4 KB", 2,000,000
      // gives "1 MB" and 3,000,000,000 gives "2 GB". Sizes of 1024 or less, and exactly 1048576 or
      // 1073741824, fall to the empty branch.
      String sizeText;
      if (1024L < fileSize && fileSize < 1048576L) {
         sizeText = new StringBuilder().append(fileSize / 1024L).append(" KB").toString();
      } else if (1048576L < fileSize && fileSize < 1073741824L) {
         sizeText = new StringBuilder().append(fileSize / 1048576L).append(" MB").toString();
      } else if (1073741824L >= fileSize) {
         sizeText = "";
      } else {
         sizeText = new StringBuilder().append(fileSize / 1073741824L).append(" GB").toString();
      }

      // If the activity is gone, nothing is updated, not even the label.
      Context context = this.activityRef.get();
      if (context == null) {
         return;
      }

      String label;
      if (!sizeText.isEmpty()) {
         String selectName = context.getString(R.string.edit_button_name_select);
         Locale locale = Locale.ROOT;
         // Gives "<select> (count)   <sum> (size)", for example "<select> (3)   <sum> (4 KB)";
         // Locale.ROOT keeps the digits ASCII.
         label = selectName + String.format(locale, " (%d)", count) + "   "
               + context.getString(R.string.select_file_sum_size) + String.format(locale, " (%s)", sizeText);
      } else {
         label = context.getString(R.string.edit_button_name_select)
               + String.format(Locale.ROOT, " (%d)", count);
      }

      this.selectLabel.setText(label);
      ContentViewModel vm = this.viewModel;
      ArrayList<FileItem> items = vm.items;
      ArrayList<FileItem> copyItems;
      // Works on a shallow copy, so the view model's list is not touched here.
      if (items != null) {
         copyItems = (ArrayList<FileItem>) items.clone();
      } else {
         copyItems = new ArrayList<>();
      }

      FileItem copyItem = vm.selectedItem;
      boolean needEdit = fileModel.isCurrentSelected();
      ContentViewModel.ViewState login = ContentViewModel.ViewState.LOGIN;
      String dstPath = "";
      if (copyItems != null && copyItems.size() != 0) {
         if (state == login) {
            String pasteLabel = context.getString(R.string.edit_button_name_paste)
                  + String.format(Locale.ROOT, " (%d)", copyItems.size());
            // Paste is enabled only into a folder other than the source folder, and only when the
            // current folder counts as selected.
            // Outside LOGIN the paste button keeps its previous state.
            this.pasteButton.setVisibility(View.VISIBLE);
            this.pasteButton.setText(pasteLabel);
            // When the fragment has no current folder, the source path is compared with "", so
            // paste is enabled unless the source path is empty.
            this.pasteButton.setEnabled(!copyItem.getPath().equals(
                  fileModel.getCurrentItem() != null ? fileModel.getCurrentItem().getPath() : dstPath) && needEdit);
         }
      } else {
         // With an empty clipboard the button is hidden but keeps its space in the layout.
         this.pasteButton.setVisibility(View.INVISIBLE);
      }

      if (count != 0) {
         // With one entry selected, delete is enabled in every view state, while share, copy, move
         // and rename need LOGIN. Copy, move and rename also need the current folder to count as
         // selected.
         if (count == 1) {
            this.sharedButton.setEnabled(state == login);
            this.copyButton.setEnabled(state == login && needEdit);
            this.moveButton.setEnabled(state == login && needEdit);
            this.renameButton.setEnabled(state == login && needEdit);
            this.deleteButton.setEnabled(true);
         } else {
            this.sharedButton.setEnabled(state == login);
            this.copyButton.setEnabled(state == login && needEdit);
            this.moveButton.setEnabled(state == login && needEdit);
            // Rename and delete act on a single entry, so a multiple selection turns both off.
            this.renameButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
         }

         // Download is disabled as soon as any selected index points at a folder in the fragment's
         // shared content list.
         View open = this.downloadButton;
         boolean directorySelected = false;
         Iterator<Integer> indices = fileModel.localIndices.iterator();
         ArrayList<FileItem> filecontentList = fileModel.sharedContent.getItems();
         while (indices.hasNext()) {
            if (filecontentList.get(indices.next()).isDirectory()) {
               directorySelected = true;
               break;
            }
         }

         open.setEnabled(!directorySelected);
         return;
      }

      // With nothing selected all six action buttons go off; the paste button was already settled
      // above.
      this.sharedButton.setEnabled(false);
      this.copyButton.setEnabled(false);
      this.moveButton.setEnabled(false);
      this.renameButton.setEnabled(false);
      this.deleteButton.setEnabled(false);
      this.downloadButton.setEnabled(false);
   }

   /**
    * Stores the connection; the tasks reach the server through connection.getProtocol().
    */
   public final void setProtocol(BackupTarget conn) {
      this.connection = conn;
   }

   /**
    * Before downloading: the external storage must be mounted and have room for totalSize bytes,
    * else a dialog says so and false is returned.
    */
   public final boolean checkBackupSize(Activity activity, long totalSize) {
      String title;
      String msg;
      if (!MobileUtil.isMountExSD()) {
         title = activity.getString(R.string.sd_card_not_available);
         msg = activity.getString(R.string.sd_card_not_available_msg);
      } else {
         // A total equal to the free space still passes.
         long availableSize = MobileUtil.getExteranlMemoryAvailableSize();
         Log.d("EditMenu", "total size = " + totalSize + ", available size = " + availableSize);
         if (totalSize <= availableSize) {
            return true;
         }
         title = activity.getString(R.string.sd_card_capacity_shortage);
         msg = activity.getString(R.string.sd_card_capacity_shortage_msg);
      }
      this.errorDialog.setTitle(title);
      this.errorDialog.setMessage(msg);
      try {
         this.errorDialog.show();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * A long tap on a folder while logged out leads to the login screen.
    */
   public final void showLoginDialog() {
      ((FileListFragment.FileListHost) this.host).getFragment().onLoginClick();
   }

   /**
    * Runs a paste on a worker thread. It first removes the pendingFiles entries, then copies or
    * moves each pasteList entry into the fragment's current folder. It returns the last response
    * code, or -6 if cancelled.
    */
   public final class CopyMoveTask extends ProgressTask {
      public FileListViewModel sourceFiles;
      public String currentName = "";
      /**
       * Read once when the task is constructed, so a copy or move click made later does not change
       * this paste.
       */
      public final boolean isCopy = EditMenu.this.viewModel.pending;

      public CopyMoveTask(Activity activity) {
         super(activity, null, true, R.string.now_processing);
      }

      @Override
      public final Object doInBackground(Object[] params) {
         EditMenu menu = EditMenu.this;
         this.sourceFiles = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel;
         ApiResponse resp = null;

         // existing files that are overwritten are removed first
         for (FileItem item : menu.pendingFiles) {
            // Cancellation is checked before each removal, and -6 is returned before any further
            // request is sent.
            if (this.isCancelled()) {
               Log.w("EditMenu", "cancelled");
               return -6;
            }

            resp = menu.connection.getProtocol().removeFile(item);
            // The first removal that fails ends the task with its code before anything is pasted.
            if (!resp.isSuccess()) {
               return resp.code;
            }
         }

         for (FileItem item : menu.pasteList) {
            if (this.isCancelled()) {
               Log.w("EditMenu", "cancelled");
               return -6;
            }

            // Remembers the entry being handled, so any error message names the entry that failed.
            this.currentName = item.getNormalizedPath();
            if (this.isCopy) {
               menu.connection.getProtocol();
               FileItem newDir = this.sourceFiles.getCurrentItem();
               NasCpRequest request;
               synchronized (NasCpRequest.class) {
                  request = new NasCpRequest();
               }
               request.src = FileUtil.encodePath(item.getPath());
               request.dst = FileUtil.encodePath(newDir.getPath());
               ListRequest listRequest;
               synchronized (ListRequest.class) {
                  listRequest = new ListRequest();
               }
               listRequest.baseUrl = FileUtil.encodePath(newDir.getPath());
               // The destination folder is listed first. Any code other than 200 from that listing
               // becomes the result without a copy request being sent.
               ApiResponse dirResp = listRequest.execute();
               if (dirResp.code == HttpURLConnection.HTTP_OK) {
                  // The endpoint is "/rpc", followed by the request's root path when it has one;
                  // source and destination are sent as form fields.
                  String rpc = "/rpc";
                  if (request.rootPath != null) {
                     rpc = "/rpc" + request.rootPath;
                  }
                  Log.v("NasProtocolCp", "[strRpc]" + rpc);
                  String body = "src=" + request.src + "&dst=" + request.dst;
                  Log.d("NasProtocolCp", "[strPost]" + body);
                  NasCommand.NasResponse response = request.postFormRetry(rpc, body);
                  resp = new ApiResponse(response.code, response, response.message);
               } else {
                  Log.d("NasProtocol", "no dst folder:" + dirResp.code);
                  resp = new ApiResponse(dirResp.code, null, null);
               }

               // For copy a 200 goes on and a 404 becomes a not-found code. Any other code stops
               // the loop with that code.
               if (resp.code == HttpURLConnection.HTTP_OK) {
                  continue;
               }
               if (resp.code != HttpURLConnection.HTTP_NOT_FOUND) {
                  break;
               }
            } else {
               // The move branch follows the same steps as copy, checking the destination with a
               // listing first, but sends a MoveRequest.
               menu.connection.getProtocol();
               FileItem newDir = this.sourceFiles.getCurrentItem();
               MoveRequest request;
               synchronized (MoveRequest.class) {
                  request = new MoveRequest();
               }
               request.src = FileUtil.encodePath(item.getPath());
               Log.d("NasProtocolMv", "[setSrc] mSrc = " + request.src);
               request.dst = FileUtil.encodePath(newDir.getPath());
               Log.d("NasProtocolMv", "[setDst] mDst = " + request.dst);
               ListRequest listRequest;
               synchronized (ListRequest.class) {
                  listRequest = new ListRequest();
               }
               listRequest.baseUrl = FileUtil.encodePath(newDir.getPath());
               ApiResponse dirResp = listRequest.execute();
               if (dirResp.code == HttpURLConnection.HTTP_OK) {
                  resp = request.execute();
               } else {
                  Log.d("NasProtocol", "no dst folder:" + dirResp.code);
                  resp = new ApiResponse(dirResp.code, null, null);
               }

               // As with copy, a 200 goes on to the next entry, a 404 falls through to the
               // not-found mapping, and any other code stops the loop.
               if (resp.code == HttpURLConnection.HTTP_OK) {
                  continue;
               }
               if (resp.code != HttpURLConnection.HTTP_NOT_FOUND) {
                  break;
               }
            }

            // A 404 on a folder becomes -5 and on a file -4, which showResult turns into the
            // folder or file error.
            resp.code = item.isDirectory() ? -5 : -4;
            break;
         }

         // When every entry succeeds, this is the 200 of the last request.
         return resp.code;
      }

      @Override
      public final void onPostExecute(Object result) {
         EditMenu menu = EditMenu.this;
         Activity activity = menu.activityRef.get();
         if (activity != null) {
            String name = this.currentName;
            String command = activity.getString(this.isCopy ? R.string.copy : R.string.move);
            if (showResult(menu, activity, (Integer) result, name, command)) {
               ContentViewModel vm = menu.viewModel;
               FileItem selected = vm.selectedItem;
               if (selected != null) {
                  String path = selected.getPath();
                  ArrayList<String> needUpdate = vm.needUpdateDirNames;
                  boolean found = false;
                  for (String dir : needUpdate) {
                     if (path.equals(dir)) {
                        found = true;
                        break;
                     }
                  }
                  if (!found) {
                     Log.v("ContentViewModel", "add need update dir: " + path);
                     needUpdate.add(path);
                  }
               } else {
                  Log.e("EditMenu", "select dir null");
               }

               ((FileListFragment.FileListHost) menu.host).reload();
            }

            // close() runs after success and after failure alike; it runs only when the activity
            // still exists.
            menu.close();
            this.finishTask(0);
         }
      }

      @Override
      public final void cancelTask() {
         super.cancelTask();
         EditMenu menu = EditMenu.this;
         Activity activity = menu.activityRef.get();
         if (activity == null) {
            return;
         }

         String name = this.currentName;
         String command = activity.getString(this.isCopy ? R.string.copy : R.string.move);
         showResult(menu, activity, -6, name, command);
         menu.close();
      }

      @Override
      public final void onCancelled() {
         // Reloads the list after a cancel, because some entries may already have been removed,
         // copied or moved.
         super.onCancelled();
         ((FileListFragment.FileListHost) EditMenu.this.host).reload();
      }

      @Override
      public final void onPreExecute() {
         super.onPreExecute();
      }
   }

   /**
    * On click it finds the clipboard names that already exist in the current folder and asks about
    * them one at a time. When none are left to ask about, it starts CopyMoveTask, or closes the
    * bar if nothing remains to paste.
    */
   public final class PasteClickListener implements View.OnClickListener {
      /**
       * Queue of name clashes; processNext always shows the head of the queue.
       */
      public final ArrayList<OverwriteItem> pasteItems = new ArrayList<>();
      public final EditMenu editMenu = EditMenu.this;

      public final void processNext(Activity activity) {
         ArrayList<OverwriteItem> items = this.pasteItems;
         if (items.size() > 0) {
            OverwriteItem item = items.get(0);
            Context context = EditMenu.this.activityRef.get();
            if (context != null) {
               AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_WebAxs_AlertDialog);
               builder.setTitle(context.getString(R.string.paste_confirm_title));
               // The question names the clashing entry through targetName.
               builder.setMessage(String.format(context.getString(R.string.paste_confirm), item.targetName));
               builder.setPositiveButton(context.getString(R.string.yes), new DialogClickListener(6, item));
               builder.setNegativeButton(context.getString(R.string.no), new ActionClickListener(5, item));
               // Not cancelable, so the dialog can only be left through its buttons.
               builder.setCancelable(false);
               Dialog dialog = builder.create();
               dialog.setOnDismissListener(new DismissListener(item));
               dialog.show();
            }
         } else {
            EditMenu menu = EditMenu.this;
            // The task starts only while pasteList still holds entries; otherwise the bar closes
            // without any request.
            if (menu.pasteList.size() > 0) {
               menu.new CopyMoveTask(activity).execute(new Void[0]);
            } else {
               menu.close();
            }
         }
      }

      @Override
      public final void onClick(View v) {
         EditMenu menu = EditMenu.this;
         Activity activity = menu.activityRef.get();
         if (activity == null) {
            return;
         }

         FileListViewModel fileModel = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel;
         ArrayList<FileItem> items = menu.viewModel.items;
         // Copies the clipboard so the paste works on a fixed list; a null clipboard becomes an
         // empty paste.
         menu.pasteList = items != null ? (ArrayList<FileItem>) items.clone() : new ArrayList<>();
         ArrayList<FileItem> targetList = fileModel.sharedContent.getItems();
         menu.pasteReady = false;
         menu.pendingFiles = new ArrayList<>();
         for (FileItem file : menu.pasteList) {
            String name = file.getName();
            Log.d("EditMenu", "overwrite check file = " + name);
            // Names are compared exactly, case included, and only the first matching entry of the
            // current folder is queued for each name.
            for (FileItem targetFile : targetList) {
               if (targetFile.getName().equals(name)) {
                  Log.d("EditMenu", "overwrite file = " + name);
                  this.pasteItems.add(new OverwriteItem(targetFile, name));
                  break;
               }
            }
         }

         this.processNext(activity);
      }

      /**
       * Pairs the existing entry of the current folder whose name clashes (stored in sourceFile)
       * with that name.
       */
      public final class OverwriteItem {
         public final PasteClickListener pasteListener = PasteClickListener.this;
         public final FileItem sourceFile;
         public final String targetName;

         public OverwriteItem(FileItem sourceFile, String targetName) {
            this.sourceFile = sourceFile;
            this.targetName = targetName;
         }
      }
   }

   /**
    * After a successful share, composes a mail with the entry path, the expiry time and the link,
    * and opens a mail app through SENDTO.
    */
   public final class MailShareExecutor implements SharePostExecutor {
      @Override
      public final void exec(String url, String message) {
         Log.d("EditMenu", "ShareTaskPostExecutorEdit.exec()");
         EditMenu menu = EditMenu.this;
         Activity act = menu.activityRef.get();
         if (act == null) {
            return;
         }

         Calendar cal = Calendar.getInstance();
         // The expiry shown is now plus the chosen days. For example, 7 days from the 1st gives the
         // 8th at the same time.
         cal.add(Calendar.DATE, menu.daysListener.days);
         FileListViewModel fileModel = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel;
         ArrayList<FileItem> files = new SortedFileList(fileModel);
         FileItem item;
         // Uses the first selected entry; with no selection it falls back to the entry at the
         // fragment's selectedIndex.
         if (files.size() > 0) {
            item = files.get(0);
         } else {
            FileListFragment fragment = ((FileListFragment.FileListHost) menu.host).getFragment();
            item = fragment.viewModel.getItemAt(fragment.selectedIndex);
         }

         String fullPath = item.getPath();
         String[] parts = url.split("/");
         if (parts[0].equalsIgnoreCase("http:")) {
            StringBuilder buf = new StringBuilder("webaxs:");
            for (int i = 1; i < parts.length; i++) {
               buf.append("/");
               buf.append(parts[i]);
            }
            url = url + "\n" + buf;
         }

         try {
            // The stored path is URL-encoded, so it is decoded before it is shown in the mail; if
            // decoding fails, the raw path is kept.
            fullPath = URLDecoder.decode(fullPath, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            Log.e("EditMenu", "UnsupportedEncodingException", e);
         }

         Intent intent = new Intent();
         intent.setAction("android.intent.action.SENDTO");
         intent.setData(Uri.parse("mailto:"));
         intent.putExtra("android.intent.extra.SUBJECT", "");
         // The body reads: header, path, then "(period: date time)", a blank line, the link or
         // links, a blank line and the footer. Date and time use the device's formats.
         intent.putExtra("android.intent.extra.TEXT",
               String.format("%s\n%s (%s:%s %s)\n\n%s\n\n%s",
                     act.getResources().getText(R.string.share_mail_header), fullPath,
                     act.getResources().getText(R.string.share_mail_period),
                     DateFormat.getDateFormat(act).format(cal.getTime()),
                     DateFormat.getTimeFormat(act).format(cal.getTime()), url,
                     act.getResources().getText(R.string.share_mail_footer)));

         // Any failure to open a mail app sets mailerMissing, so showResult does not report the
         // share as complete; a missing mail app also gets its own dialog.
         try {
            act.startActivity(intent);
         } catch (ActivityNotFoundException e) {
            menu.mailerMissing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.Theme_WebAxs_AlertDialog);
            builder.setTitle(R.string.dialog_title_mailer_not_found);
            builder.setMessage(R.string.dialog_message_mailer_not_found);
            builder.setPositiveButton(R.string.dialog_button_positive_mailer_not_found, null);
            builder.create().show();
         } catch (Exception e) {
            menu.mailerMissing = true;
            e.printStackTrace();
         }
      }
   }

   /**
    * Asks the server for a share link to one entry, valid for the chosen number of days, and
    * returns the response code. The link text is kept for onPostExecute.
    */
   public final class ShareTask extends ProgressTask {
      public FileListViewModel sourceList;
      public String sourcePath;
      public String shareUrl = null;
      public String shareMessage = "";

      @Override
      public final Object doInBackground(Object[] params) {
         EditMenu menu = EditMenu.this;
         FileListViewModel model = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel;
         this.sourceList = model;
         ArrayList<FileItem> files = new SortedFileList(model);
         FileItem item;
         if (files.size() > 0) {
            item = files.get(0);
         } else {
            int index = ((FileListFragment.FileListHost) menu.host).getFragment().selectedIndex;
            item = this.sourceList.getItemAt(index);
         }

         // The normalized path is kept for the result message, while the encoded raw path goes
         // into the request.
         this.sourcePath = item.getNormalizedPath();
         menu.connection.getProtocol();
         int days = menu.daysListener.days;
         ShareRequest request;
         synchronized (ShareRequest.class) {
            request = new ShareRequest();
         }
         // The lifetime is in seconds: 7 days gives 7 × 86400 = 604800. The largest choice, 30
         // days, gives 2,592,000, well within int range.
         request.ttl = days * 60 * 60 * 24;
         Log.e("TTL", Integer.toString(request.ttl));
         request.target = FileUtil.encodePath(item.getPath());
         String rpc = "/rpc";
         if (request.rootPath != null) {
            rpc = "/rpc" + request.rootPath;
         }
         // The encoded target is appended to the endpoint, giving "/rpc" + root path + target, and
         // the body carries only the ttl.
         if (request.target != null) {
            rpc = new StringBuilder(rpc).append(request.target).toString();
         }
         Log.v("NasProtocolShare", rpc);
         String body = "ttl=" + request.ttl;
         Log.e("NasProtocolShare", body);
         NasCommand.NasResponse resp = request.postFormRetry(rpc, body);
         int code = resp.code;
         // The response message is taken as the share URL and is passed on only when the code is
         // 200.
         this.shareUrl = resp.message;
         Context context = menu.activityRef.get();
         // Uses the application context when the activity is gone, so the message text is always
         // set.
         this.shareMessage = (context == null ? WebAccessApplication.instance : context).getString(R.string.share_msg_complete);
         // A 404 is mapped to -5 or -4 based on the first selected entry, so showResult can tell
         // folder from file.
         if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            code = errorCodeFor(this.sourceList);
         }

         return code;
      }

      @Override
      public final void onPostExecute(Object result) {
         EditMenu menu = EditMenu.this;
         Activity activity = menu.activityRef.get();
         if (activity != null) {
            Integer code = (Integer) result;
            // The mail is composed before showResult runs, so mailerMissing is already set when
            // showResult checks it.
            if (code == HttpURLConnection.HTTP_OK) {
               menu.shareExecutor.exec(this.shareUrl, this.shareMessage);
            }

            showResult(menu, activity, code, this.sourcePath, activity.getString(R.string.share));
            FileListFragment fragment = ((FileListFragment.FileListHost) menu.host).getFragment();
            new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.MoreActionsRunnable(7, fragment), 500L);
            // The bar closes whether the share worked or not.
            menu.close();
            this.finishTask(0);
         }
      }

      @Override
      public final void onPreExecute() {
         super.onPreExecute();
         Context context = EditMenu.this.activityRef.get();
         // Shows the processing text until doInBackground replaces it with the completion text.
         this.shareMessage = (context == null ? WebAccessApplication.instance : context).getString(R.string.now_processing);
      }

      public ShareTask(Activity activity) {
         super(activity, true);
      }
   }

   public final class ShareClickListener implements View.OnClickListener {
      @Override
      public final void onClick(View v) {
         EditMenu menu = EditMenu.this;
         // Picks mail as the way to deliver the link, then lets the day dialog drive the share.
         menu.shareExecutor = menu.mailExecutor;

         try {
            menu.daysDialog.show();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public final class RenameTask extends ProgressTask {
      public FileListViewModel renameList;
      public String sourcePathRename = "";
      /**
       * The new name is read from the input when the task is constructed, not when it runs.
       */
      public final String newName = EditMenu.this.nameInput.getText().toString();

      public RenameTask(Activity activity) {
         super(activity, null, true, R.string.now_processing);
      }

      @Override
      public final Object doInBackground(Object[] params) {
         EditMenu menu = EditMenu.this;
         FileListViewModel model = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel;
         this.renameList = model;
         ArrayList<FileItem> files = new SortedFileList(model);
         FileItem item;
         if (files.size() > 0) {
            item = files.get(0);
         } else {
            FileListFragment fragment = ((FileListFragment.FileListHost) menu.host).getFragment();
            item = fragment.viewModel.getItemAt(fragment.selectedIndex);
         }

         this.sourcePathRename = item.getNormalizedPath();
         menu.connection.getProtocol();
         String src = item.getPath();
         // The target is the entry's parent path plus "/" plus the new name. For example, parent
         // "/share/docs" and new name "b.txt" give "/share/docs/b.txt".
         String dst = item.getParentPath() + "/" + this.newName;
         Log.v("NasProtocol", "rename: src: " + src + ", dst: " + dst);
         MoveRequest request;
         synchronized (MoveRequest.class) {
            request = new MoveRequest();
         }
         request.src = FileUtil.encodePath(src);
         Log.d("NasProtocolMv", "[setSrc] mSrc = " + request.src);
         request.dst = FileUtil.encodePath(dst);
         Log.d("NasProtocolMv", "[setDst] mDst = " + request.dst);
         int code = request.execute().code;
         // A 404 is mapped through errorCodeFor; other codes pass through unchanged.
         return code == HttpURLConnection.HTTP_NOT_FOUND ? errorCodeFor(this.renameList) : code;
      }

      @Override
      public final void onPostExecute(Object result) {
         EditMenu menu = EditMenu.this;
         Activity activity = menu.activityRef.get();
         if (activity != null) {
            String name = this.sourcePathRename;
            String command = activity.getString(R.string.rename);
            if (showResult(menu, activity, (Integer) result, name, command)) {
               ((FileListFragment.FileListHost) menu.host).reload();
            }

            menu.close();
            this.finishTask(0);
         }
      }

      @Override
      public final void cancelTask() {
         // Reports the cancellation with -6 immediately and closes the bar.
         super.cancelTask();
         EditMenu menu = EditMenu.this;
         Activity activity = menu.activityRef.get();
         if (activity == null) {
            return;
         }

         String name = this.sourcePathRename;
         String command = activity.getString(R.string.rename);
         showResult(menu, activity, -6, name, command);
         menu.close();
      }

      @Override
      public final void onCancelled() {
         // Reloads after a cancel, since the rename may already have been applied on the server.
         super.onCancelled();
         ((FileListFragment.FileListHost) EditMenu.this.host).reload();
      }

      @Override
      public final void onPreExecute() {
         super.onPreExecute();
      }
   }

   /**
    * Checks the rename input on every change while the dialog is showing. The OK button is enabled
    * only for a non-empty name that passes the character check and does not exist in the current
    * list.
    */
   public final class RenameTextWatcher implements TextWatcher {
      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count) {
         Log.d("EditMenu", "LoginTextWatcher:onTextChanged");
         EditMenu menu = EditMenu.this;
         if (menu.renameDialog.isShowing()) {
            Context context = menu.activityRef.get();
            if (context == null) {
               return;
            }

            String input = menu.nameInput.getText().toString();
            if (input.length() > 0) {
               // Accepts one or more characters, none of which is a tab, backslash, double quote,
               // slash, colon, <, >, *, ? or |.
               if (!Pattern.matches("([^\\t\\\\\\\"/:<>\\*\\?\\|])+", input)) {
                  menu.errorText.setText(context.getString(R.string.format_error_regex));
               } else {
                  FileListViewModel fileModel = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel;
                  // A name already in the listing is refused. This includes the unchanged current
                  // name, so OK stays off until the name is changed.
                  if (!new FileNameList(fileModel).contains(input)) {
                     menu.errorText.setText("");
                     menu.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                     // The return skips the final line, leaving OK enabled only on this path.
                     return;
                  }
                  menu.errorText.setText(context.getString(R.string.format_error_exist));
               }
            } else {
               // An empty input shows no error, but OK is still disabled below.
               menu.errorText.setText("");
            }

            menu.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
         }
      }

      @Override
      public final void afterTextChanged(Editable s) {
      }

      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
   }

   public final class RenameClickListener implements View.OnClickListener {
      @Override
      public final void onClick(View v) {
         EditMenu menu = EditMenu.this;
         try {
            // The dialog is shown before its text is set, so setText fires the watcher while
            // isShowing() is true. The current name then counts as existing, and OK starts
            // disabled.
            menu.renameDialog.show();
            FileListViewModel fileModel = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel;
            ArrayList<FileItem> files = new SortedFileList(fileModel);
            FileItem item;
            if (files.size() > 0) {
               item = files.get(0);
            } else {
               FileListFragment fragment = ((FileListFragment.FileListHost) menu.host).getFragment();
               item = fragment.viewModel.getItemAt(fragment.selectedIndex);
            }

            String currentName = item.getName();
            menu.nameInput.setText(currentName);
            InputHelper.focusEditText(menu.nameInput);
         } catch (Exception e) {
            // the rename dialog is simply not prepared when this fails
         }
      }
   }

   /**
    * Stores the entries to download on the fragment, then starts its permission launcher. On API
    * level 33 and above, when notification permission is not yet granted and the checkNotification
    * flag is false, an explanatory dialog appears first.
    */
   public final class DownloadClickListener implements View.OnClickListener {
      @Override
      public final void onClick(View v) {
         EditMenu menu = EditMenu.this;
         if (menu.activityRef.get() != null) {
            Host fileHost = menu.host;
            if (fileHost != null) {
               FileListViewModel fileModel = ((FileListFragment.FileListHost) fileHost).getFragment().viewModel;
               ArrayList<FileItem> files = new SortedFileList(fileModel);
               fileModel.getCurrentItem();
               ArrayList<FileItem> targets = new ArrayList<>();
               // Downloads every selected entry, or only the entry at selectedIndex when nothing
               // is selected.
               if (files.size() > 0) {
                  targets.addAll(files);
               } else {
                  FileListFragment fragment = ((FileListFragment.FileListHost) menu.host).getFragment();
                  targets.add(fragment.viewModel.getItemAt(fragment.selectedIndex));
               }

               FileListFragment fragment = ((FileListFragment.FileListHost) menu.host).getFragment();
               // The launcher callback reads the targets from the fragment, so they must be stored
               // before any launch.
               fragment.downloadFiles = targets;
               int sdk = Build.VERSION.SDK_INT;
               ActivityResultLauncher launcher = fragment.permissionsLauncher;
               // The notification check runs only on API level 33 or higher, and only while
               // FileViewActivity.checkNotification is false.
               if (sdk >= Build.VERSION_CODES.TIRAMISU && !FileViewActivity.checkNotification) {
                  ContextWrapper wrapper = fragment.getActivity();
                  if (!PermissionUtils.hasPermissions(wrapper == null ? WebAccessApplication.instance : wrapper,
                        PermissionUtils.notificationPermissions)) {
                     FragmentActivity activity = fragment.getAliveActivity();
                     // If the fragment has no live activity, nothing is launched and no dialog is
                     // shown.
                     if (activity == null) {
                        return;
                     }

                     if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
                        builder.setPositiveButton(R.string.runtime_permission_backup_function_alert_positive_button,
                              new PermissionDialogClickListener(fragment, 4));
                        builder.setNegativeButton(R.string.runtime_permission_backup_function_alert_negative_button,
                              new FileListActionListener(fragment, 3));
                        builder.setTitle(R.string.runtime_permission_download_notification_function_alert_title);
                        builder.setMessage(R.string.runtime_permission_download_notification_function_alert_message);
                        builder.create().show();
                        return;
                     }

                     launcher.launch(null);
                     return;
                  }
               }

               // Reached when no notification prompt is needed.
               launcher.launch(null);
            }
         }
      }
   }

   /**
    * Removes the selected entries one by one and stops at the first code other than 200. With no
    * selection, it removes only the entry at selectedIndex.
    */
   public final class DeleteTask extends ProgressTask {
      public FileListViewModel deleteList;
      public String itemName = "";

      public DeleteTask(Activity activity) {
         super(activity, null, true, R.string.now_processing);
      }

      @Override
      public final Object doInBackground(Object[] params) {
         EditMenu menu = EditMenu.this;
         FileListViewModel model = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel;
         this.deleteList = model;
         ApiResponse resp;
         if (new SortedFileList(model).size() > 0) {
            FileListViewModel current = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel;
            Iterator<FileItem> iterator = new SortedFileList(current).iterator();
            resp = null;
            int code;
            do {
               // Returns the last 200 once every entry has been removed.
               if (!iterator.hasNext()) {
                  return resp.code;
               }

               FileItem item = iterator.next();
               // Cancellation is checked before each removal; entries removed so far stay removed.
               if (this.isCancelled()) {
                  return -6;
               }

               // Records the entry being removed, so an error names the entry that failed.
               this.itemName = item.getNormalizedPath();
               resp = menu.connection.getProtocol().removeFile(item);
               code = resp.code;
            } while (code == HttpURLConnection.HTTP_OK);

            // A 404 becomes -5 or -4 from the first selected entry, even when a later entry
            // failed.
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
               resp.code = errorCodeFor(this.deleteList);
            }
         } else {
            FileListFragment fragment = ((FileListFragment.FileListHost) menu.host).getFragment();
            FileItem item = fragment.viewModel.getItemAt(fragment.selectedIndex);
            this.itemName = item.getNormalizedPath();
            resp = menu.connection.getProtocol().removeFile(item);
            int code = resp.code;
            // The single-entry branch maps only a 404. Because the selection is empty here,
            // errorCodeFor returns -4.
            if (code != HttpURLConnection.HTTP_OK && code == HttpURLConnection.HTTP_NOT_FOUND) {
               resp.code = errorCodeFor(this.deleteList);
            }
         }

         return resp.code;
      }

      @Override
      public final void onPostExecute(Object result) {
         EditMenu menu = EditMenu.this;
         Activity activity = menu.activityRef.get();
         if (activity != null) {
            String name = this.itemName;
            String command = activity.getString(R.string.delete);
            if (showResult(menu, activity, (Integer) result, name, command)) {
               ((FileListFragment.FileListHost) menu.host).reload();
            }

            menu.close();
            this.finishTask(0);
         }
      }

      @Override
      public final void cancelTask() {
         // Reports the cancellation with -6 and closes the bar right away.
         super.cancelTask();
         EditMenu menu = EditMenu.this;
         Activity activity = menu.activityRef.get();
         if (activity == null) {
            return;
         }

         String name = this.itemName;
         String command = activity.getString(R.string.delete);
         showResult(menu, activity, -6, name, command);
         menu.close();
      }

      @Override
      public final void onCancelled() {
         // Reloads after a cancel, since some entries may already be gone.
         super.onCancelled();
         ((FileListFragment.FileListHost) EditMenu.this.host).reload();
      }

      @Override
      public final void onPreExecute() {
         super.onPreExecute();
      }
   }

   public final class DaysSelectListener implements DialogInterface.OnClickListener {
      /**
       * Starts at 1, matching the first choice checked in the dialog.
       */
      public int days = 1;

      @Override
      public final void onClick(DialogInterface dialog, int which) {
         // Choice index 0 to 29 becomes 1 to 30 days; for example, picking the seventh row (which
         // = 6) gives 7.
         this.days = which + 1;
      }
   }

   public final class DeleteClickListener implements View.OnClickListener {
      @Override
      public final void onClick(View v) {
         try {
            // Only opens the confirmation; a failure to show it is printed and ignored.
            EditMenu.this.deleteDialog.show();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public final class MoveClickListener implements View.OnClickListener {
      @Override
      public final void onClick(View v) {
         EditMenu menu = EditMenu.this;
         ContentViewModel vm = menu.viewModel;
         FileItem currentItem = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel.getCurrentItem();
         FileListViewModel fileModel = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel;
         SortedFileList selected = new SortedFileList(fileModel);
         // Stores the current folder as the paste source and the selection as the clipboard;
         // pending false marks it as a move.
         vm.selectedItem = currentItem;
         vm.items = selected;
         vm.pending = false;
         // Refreshing with the new clipboard shows the paste button with its count.
         menu.updateButtons(menu.viewModel.viewState);
         // Disables the clicked button until the next refresh.
         v.setEnabled(false);
      }
   }

   public final class CopyClickListener implements View.OnClickListener {
      @Override
      public final void onClick(View v) {
         EditMenu menu = EditMenu.this;
         ContentViewModel vm = menu.viewModel;
         FileItem currentItem = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel.getCurrentItem();
         FileListViewModel fileModel = ((FileListFragment.FileListHost) menu.host).getFragment().viewModel;
         SortedFileList selected = new SortedFileList(fileModel);
         vm.selectedItem = currentItem;
         vm.items = selected;
         // pending true marks the clipboard as a copy; the remaining steps match the move click.
         vm.pending = true;
         menu.updateButtons(menu.viewModel.viewState);
         v.setEnabled(false);
      }
   }

   /**
    * Gets the share URL and the completion message after a share succeeds.
    */
   public interface SharePostExecutor {
      void exec(String url, String message);
   }

   /**
    * Every use casts host to FileListFragment.FileListHost, so a host must implement that as well.
    */
   public interface Host {
   }
}
