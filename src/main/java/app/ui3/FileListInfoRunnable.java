/*
 * Prepares and publishes an audio playlist for FileListFragment.AudioPlayTask. Mode 0 runs off the
 * UI thread. It probes which file extensions can play by sharing one sample file of each and
 * asking the service, drops files that fail, and finds the current track's index. It then shares
 * the remaining tracks one by one under the task's semaphore. Each time a track gets a URL, it
 * posts this class again in mode 1 to the UI thread, which installs shareItems as the service
 * playlist, refreshes the player view and starts playback if idle.
 */
package app.ui3;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Semaphore;

import api.ApiResponse;
import app.compat.EnumNames;
import app.filebrowser.ContentViewModel;
import app.media.FileUtil;
import java.net.HttpURLConnection;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class FileListInfoRunnable implements Runnable {
	public final FileListFragment.AudioPlayTask task;

	public final int mode;

    public FileListInfoRunnable(FileListFragment.AudioPlayTask audioPlayTask, int i) {
        this.mode = i;
        this.task = audioPlayTask;
    }

	@Override
	public final void run() {
        ApiResponse apiResponse;
		switch (mode) {
			case 0:
				Semaphore semaphore = task.semaphore;
				Log.d("FileListFragment", "initial InfoList");
                int i = 0;
				while (true) {
                    ArrayList<FileViewState> shareItems;
					// The first passes through this loop only log every path; once i reaches the
					// size, the else branch does all the work and always returns, so case 0 never
					// falls into the default branch.
					if (i < (shareItems = task.shareItems).size()) {
						Log.d("FileListFragment", shareItems.get(i).item.getPath());
						i++;
					} else {
						// The starting track's extension is accepted as playable without a check,
						// alongside the extensions from the playable-download resource list.
						FileViewState fileItem = shareItems.get(task.startIndex);
						ArrayList<String> arrayList = new ArrayList<>();
						ArrayList<String> arrayList1 = new ArrayList<>();
						apiResponse = null;
						String fileExtension = FileUtil.getFileExtension(fileItem.item.getName());
						arrayList.add(fileExtension);
						EnumNames.logConcat("first exe = ", fileExtension, "FileListFragment");
						Collections.addAll(arrayList, WebAccessApplication.instance.getResources().getStringArray(R.array.mediatype_list_audio_playable_download));
						int i_2 = 0;
						// Probing stops early as soon as the service's playlist no longer equals
						// shareResults.
						while (i_2 < task.shareItems.size() && task.service.playlist.equals(task.shareResults)) {
							FileViewState fileItem2 = task.shareItems.get(i_2);
							String fileExtension2 = FileUtil.getFileExtension(fileItem2.item.getName());
							// Each extension is probed once: known bad ones are skipped here,
							// known good ones below, and only an unknown one costs a share
							// request.
							if (arrayList1.contains(fileExtension2)) {
                                Log.d("FileListFragment", "not playable : " + fileItem2.item.getName());
							} else if (!arrayList.contains(fileExtension2)) {
								Log.d("FileListFragment", "check : " + fileItem2.item.getName());
								ApiResponse checkItem = task.fragment.protocol.getProtocol().share(fileItem2.item, false);
								apiResponse = checkItem;
								fileItem2.shared = true;
								if (checkItem.code == HttpURLConnection.HTTP_OK) {
									fileItem2.url = checkItem.message;
									task.shareItems.set(i_2, fileItem2);
									task.service.canRetry = false;
									if (task.service.checkPlayable(fileItem2)) {
										Log.d("FileListFragment", "play check OK");
										arrayList.add(fileExtension2);
									} else {
										Log.d("FileListFragment", "play check NG");
										arrayList1.add(fileExtension2);
										// Removing shifts later items down, so the index is
										// decremented to revisit the same slot on the next pass;
										// an item whose share request fails is dropped the same
										// way.
										task.shareItems.remove(i_2);
										i_2--;
									}
								} else {
									task.shareItems.remove(i_2);
									i_2--;
								}
							} else {
                                Log.d("FileListFragment", "playable : " + fileItem2.item.getName());
							}
							i_2++;
						}
						Log.d("FileListFragment", "playableTypeList");
						int i_3 = 0;
						while (i_3 < arrayList.size()) {
							Log.d("FileListFragment", arrayList.get(i_3));
							i_3++;
						}
						Log.d("FileListFragment", "notPlayableTypeList");
						int i_4 = 0;
						while (i_4 < arrayList1.size()) {
							Log.d("FileListFragment", arrayList1.get(i_4));
							i_4++;
						}
						Log.d("FileListFragment", "mPlayableInfoList");
						int i_5 = 0;
						while (i_5 < task.shareItems.size()) {
							Log.d("FileListFragment", task.shareItems.get(i_5).item.getPath());
							i_5++;
						}
						int i_6 = 0;
						// If several items match currentPath, the last match wins.
						while (i_6 < task.shareItems.size()) {
							if (task.shareItems.get(i_6).item.getPath().equals(task.currentPath)) {
								task.playedCount = i_6;
							}
							i_6++;
						}
						try {
							semaphore.acquire();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (task.service.playlist.equals(task.shareResults)) {
                            Reference weakReference = task.activityRef;
							Activity activity = (Activity) weakReference.get();
							if (activity != null) {
								activity.runOnUiThread(new androidx.activity.ActionRunnable(6, task));
							}
							// Walks every other track, starting just after the current one and
							// wrapping around; with 5 items and playedCount 3, the indices are 4,
							// 0, 1, 2.
							int i_7 = 1;
							while (i_7 < task.shareItems.size()) {
                                FileViewState fileItem3 = task.shareItems.get((task.playedCount + i_7) % task.shareItems.size());
								try {
									semaphore.acquire();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// In this LOGIN/LOGOUT combination the item is only marked shared,
								// with no request and its url left as it was.
								if (task.playMode == ContentViewModel.ViewState.LOGIN && task.fragment.sharedViewModel.viewState == ContentViewModel.ViewState.LOGOUT) {
									fileItem3.shared = true;
								} else {
                                    if (!fileItem3.shared) {
                                        apiResponse = task.fragment.protocol.getProtocol().share(fileItem3.item, false);
                                        fileItem3.url = apiResponse.code == HttpURLConnection.HTTP_OK ? apiResponse.message : null;
                                        fileItem3.shared = true;
                                    }
									// The walk is abandoned, with the permit released, once the
									// service playlist is no longer shareItems.
									if (task.service.playlist.equals(task.shareItems)) {
                                        if (apiResponse != null && apiResponse.code == HttpURLConnection.HTTP_OK) {
                                            task.shareItems.set((task.playedCount + i_7) % task.shareItems.size(), fileItem3);
											Activity activity2 = (Activity) weakReference.get();
                                            if (activity2 != null) {
                                                // Mode 1 republishes the list on the UI thread so
                                                // the newly shared URL reaches the player.
                                                activity2.runOnUiThread(new FileListInfoRunnable(task, 1));
                                            }
                                        }
									} else {
										semaphore.release();
										return;
									}
								}
								semaphore.release();
								i_7++;
							}
							return;
						}
						semaphore.release();
						return;
					}
				}
			default:
				// Runs on the UI thread; making shareItems the service playlist is what the equals
				// checks in mode 0 later compare against.
				task.service.playlist = task.shareItems;
				if (task.service.musicPlayerUi != null) {
					task.service.musicPlayerUi.refresh();
				}
				if (!task.service.playing) {
					task.service.playNextMusic();
					return;
				}
				return;
		}
	}
}
