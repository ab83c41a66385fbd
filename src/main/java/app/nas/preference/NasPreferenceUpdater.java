/*
 * Checks a server for newer preference and icon-image data and, when either is newer than what the
 * app holds, downloads it one piece at a time. fetchServerInfo fetches a version XML, and
 * FailureHandler parses it into serverInfo and compares its versions with WebAccessApplication's
 * preferenceManager and iconLoader. buildUpdateList turns the newer parts into a list of items,
 * and startUpdate walks that list by index. An images item goes to downloadImage, which fetches
 * one PNG per icon name, rescales it with saveIcon into a directory keyed by the image version,
 * and then moves to the next name or the next item. All network work runs in OkHttp callbacks, and
 * results reach the listener only as posts to handler, and only when both callback and handler are
 * set.
 */
package app.nas.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import androidx.activity.ActionRunnable;
import androidx.activity.MoreActionsRunnable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.filebrowser.FragmentUtils;
import app.prefs.NasInfoParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import info.AppInfo;
import jp.co.belviren.WebAccess.WebAccessApplication;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import settings.AppEntry;
import settings.Version;

public final class NasPreferenceUpdater {
   /**
    * Parsed version data from the latest check. FailureHandler sets it before parsing and clears
    * it again if parsing fails; buildUpdateList then reads it.
    */
   public NasInfoParser serverInfo;
   /**
    * Results are posted only when both callback and handler are non-null. Going through handler
    * moves them off the OkHttp dispatcher thread that runs the callbacks.
    */
   public UpdateListener callback;
   public Handler handler;
   public final Context context;

   public NasPreferenceUpdater(Context context) {
      this.context = context;
   }

   /**
    * Context.getDir creates the private "nasicons" directory if it is missing, so calling this
    * also makes sure the root exists.
    */
   public static String getIconRootDir(Context context) {
      return context.getDir("nasicons", 0).getAbsolutePath();
   }

   /**
    * Returns nasicons/<iconKey>/<name>.png, or null when the key directory cannot be had.
    * getIconDir runs twice here, so the existence check and the mkdir can happen on both calls.
    */
   public static File getIconFile(Context context, String iconKey, String name) {
      if (getIconDir(context, iconKey) == null) {
         return null;
      } else {
         return new File(getIconDir(context, iconKey), FragmentUtils.concat(name, ".png"));
      }
   }

   /**
    * mkdir creates only the last level, which works because getIconRootDir's getDir call has
    * already made the parent. For example, key "1.2" gives <root>/1.2/ with a trailing slash.
    * Returns null for a null or empty key or a failed mkdir.
    */
   public static String getIconDir(Context context, String iconKey) {
      if (iconKey != null && iconKey.length() != 0) {
         String path = getIconRootDir(context) + "/" + iconKey + "/";
         File dir = new File(path);
         if (!dir.exists() && !dir.mkdir()) {
            return null;
         } else {
            return path;
         }
      } else {
         return null;
      }
   }

   /**
    * Follows the same pattern under the private "temp" directory. onUpdateFailed and finishSuccess
    * delete this directory recursively.
    */
   public static String getTempIconDir(Context context) {
      String path = FragmentUtils.concat(context.getDir("temp", 0).getAbsolutePath(), "/nasicons/");
      File dir = new File(path);
      if (!dir.exists() && !dir.mkdir()) {
         return null;
      } else {
         return path;
      }
   }

   /**
    * Rescales the bitmap to a square 128dp icon at the device density and writes it as a PNG at
    * getIconFile. Returns false on a null bitmap, an empty key or name, a failed scale, no target
    * file or any write error; otherwise returns the result of compress.
    */
   public static boolean saveIcon(Context context, Bitmap bitmap, String iconKey, String name) {
      if (bitmap == null) {
         return false;
      } else if (iconKey != null && iconKey.length() != 0) {
         if (name != null && name.length() != 0) {
            // Round the density up to the next standard bucket; densities above 640 are used as they are
            int density = context.getResources().getDisplayMetrics().densityDpi;
            // Worked example: a 213 dpi screen rounds to 240, giving scale 1.5 and size 192 px.
            // 160 dpi gives 128 px, and a density of 0 or below is treated as 160.
            if (density <= 0) {
               density = 160;
            } else if (density <= 120) {
               density = 120;
            } else if (density <= 160) {
               density = 160;
            } else if (density <= 240) {
               density = 240;
            } else if (density <= 320) {
               density = 320;
            } else if (density <= 480) {
               density = 480;
            } else if (density <= 640) {
               density = 640;
            }

            // For 700 dpi the scale is 4.375 and the size 560 px; the int cast drops any fraction.
            float scale = (float)density / 160.0F;
            int size = (int)(128.0F * scale);
            StringBuilder message = new StringBuilder();
            message.append("scale : ");
            message.append(scale);
            message.append(" / size: ");
            message.append(size);
            Log.d("NASPreferenceUpdater", message.toString());
            // Width and height are both set to size, so a non-square source is stretched, not
            // cropped.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
            if (scaled == null) {
               return false;
            } else {
               File file = getIconFile(context, iconKey, name);
               if (file == null) {
                  return false;
               } else {
                  try {
                     // Opening the stream creates or overwrites the file, so downloading the same
                     // name again replaces the earlier icon.
                     FileOutputStream stream = new FileOutputStream(file);
                     boolean compressed = scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
                     stream.close();
                     return compressed;
                  } catch (FileNotFoundException e) {
                     StringBuilder error = new StringBuilder("file not found. ");
                     error.append(name);
                     Log.e("NASPreferenceUpdater", error.toString());
                     return false;
                  } catch (IOException e) {
                     StringBuilder error = new StringBuilder("file cannot save. ");
                     error.append(name);
                     Log.e("NASPreferenceUpdater", error.toString());
                     return false;
                  }
               }
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Shared failure end for every step after the version check. It removes the temp icon
    * directory, then posts code 14 with this updater through handler. Icons already saved under
    * the key directory stay where they are.
    */
   public final void onUpdateFailed() {
      Log.d("NASPreferenceUpdater", "update did failed");
      Log.d("NASPreferenceUpdater", "remove tmp directory");
      String tempDir = getTempIconDir(this.context);
      if (tempDir != null) {
         CallaRelLoader.deleteRecursively(new File(tempDir));
      }

      if (this.callback != null && this.handler != null) {
         this.handler.post(new ActionRunnable(14, this));
      }

   }

   /**
    * Downloads names[position] for items[index], saves it, and calls itself with position+1 from
    * the response callback, so names are fetched strictly one at a time. After the last name it
    * calls iconLoader.applyAppInfo(item), then either startUpdate on the next item or
    * finishSuccess. A null names list fails at once.
    */
   public final void downloadImage(final List<NasInfoParser> items, final int index, final List<String> names, final int position) {
      if (names == null) {
         this.onUpdateFailed();
      } else {
         final String name = names.get(position);
         final NasInfoParser item = items.get(index);
         AppInfo imagesInfo = null;
         if (item != null) {
            imagesInfo = item.imagesInfo;
         }

         if (imagesInfo != null && imagesInfo.version != null) {
            String url = imagesInfo.url;
            // The image version string names the directory the icons are saved into, so each image
            // version gets its own directory.
            final String iconKey = imagesInfo.version.value;
            if (url == null) {
               Log.d("NASPreferenceUpdater", "error: image URL is null");
               this.onUpdateFailed();
               return;
            }

            String fileName = FragmentUtils.concat(name, ".png");
            if (url.length() != 0 && fileName != null && fileName.length() != 0) {
               if (url.endsWith("/")) {
                  url = url.concat(fileName);
               } else {
                  url = url + "/" + fileName;
               }
            }

            // Each request builds a new client with 10-second connect, read and write timeouts.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            builder.connectTimeout(10, unit);
            builder.readTimeout(10, unit);
            builder.writeTimeout(10, unit);
            OkHttpClient client = builder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Request request = requestBuilder.build();
            StringBuilder message = new StringBuilder("request:");
            message.append(request);
            Log.d("NASPreferenceUpdater", message.toString());
            client.newCall(request).enqueue(new Callback() {
               @Override
               public final void onResponse(Call call, Response response) {
                  NasPreferenceUpdater updater = NasPreferenceUpdater.this;
                  try {
                     if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                           Log.d("NASPreferenceUpdater", "download success: " + name);
                           BitmapFactory.Options options = new BitmapFactory.Options();
                           options.inJustDecodeBounds = false;
                           // Decodes the whole stream into a full bitmap because
                           // inJustDecodeBounds is false. A body that is not an image gives null,
                           // which saveIcon turns into a failure.
                           Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream(), null, options);
                           if (!NasPreferenceUpdater.saveIcon(updater.context, bitmap, iconKey, name)) {
                              Log.d("NASPreferenceUpdater", "cannot save png file");
                              updater.onUpdateFailed();
                              return;
                           }

                           Log.d("NASPreferenceUpdater", "save success. " + name);
                           int nextPosition = position + 1;
                           if (nextPosition < names.size()) {
                              updater.downloadImage(items, index, names, nextPosition);
                              return;
                           }

                           // The item is applied only after every name is saved. If applyAppInfo
                           // returns false, the whole update fails even though the icons are
                           // already on disk.
                           if (WebAccessApplication.iconLoader.applyAppInfo(item)) {
                              int nextIndex = index + 1;
                              if (nextIndex < items.size()) {
                                 updater.startUpdate(nextIndex, items);
                                 return;
                              }

                              NasPreferenceUpdater.finishSuccess(updater);
                              return;
                           }

                           Log.d("NASPreferenceUpdater", "cannot save image xml file");
                           updater.onUpdateFailed();
                           return;
                        }
                     }

                     Log.e("NASPreferenceUpdater", "download failed");
                     // A non-success status or a missing body takes the same path as a network
                     // error, and the finally still closes the response afterwards.
                     onFailure(call, new IOException("Failed"));
                  } finally {
                     response.close();
                  }
               }

               @Override
               public final void onFailure(Call call, IOException e) {
                  StringBuilder error = new StringBuilder("onFailure:");
                  error.append(call);
                  Log.d("NASPreferenceUpdater", error.toString());
                  NasPreferenceUpdater.this.onUpdateFailed();
               }
            });
            // shutdown stops this client's pool from taking new tasks but lets the call already
            // enqueued run to completion, so each request needs its own client.
            client.dispatcher().executorService().shutdown();
            return;
         } else {
            this.onUpdateFailed();
         }
      }
   }

   /**
    * Handles items[index] by kind. A preference item is fetched and handed to
    * NasPreferenceDownloadCallback along with index and items, and an images item starts
    * downloadImage at name 0. A null item fails; an item with neither part does nothing and posts
    * nothing.
    */
   public final void startUpdate(final int index, final List<NasInfoParser> items) {
      NasInfoParser curt = items.get(index);
      if (curt == null) {
         this.onUpdateFailed();
      } else if (curt.iconPreference != null) {
         Log.d("NASPreferenceUpdater", "start update preference");
         NasInfoParser item = items.get(index);
         if (item != null) {
            AppInfo info = item.iconPreference;
            if (info != null) {
               String url = info.url;
               if (url != null) {
                  OkHttpClient.Builder builder = new OkHttpClient.Builder();
                  TimeUnit unit = TimeUnit.SECONDS;
                  builder.connectTimeout(10, unit);
                  builder.readTimeout(10, unit);
                  builder.writeTimeout(10, unit);
                  OkHttpClient client = builder.build();
                  Request.Builder requestBuilder = new Request.Builder();
                  requestBuilder.url(url);
                  Request request = requestBuilder.build();
                  StringBuilder message = new StringBuilder("request:");
                  message.append(request);
                  Log.d("NASPreferenceUpdater", message.toString());
                  client.newCall(request).enqueue(new NasPreferenceDownloadCallback(this, info, index, items));
                  client.dispatcher().executorService().shutdown();
                  return;
               }
            }
         }

         this.onUpdateFailed();
      } else if (curt.imagesInfo != null) {
         Log.d("NASPreferenceUpdater", "start update image");
         // Icon names come from preferenceManager.iconList, with duplicates removed in first-seen
         // order and null names skipped. An empty result fails the update.
         ArrayList<String> iconNames = new ArrayList<>();
         for (AppEntry entry : WebAccessApplication.preferenceManager.iconList) {
            String iconName = entry.name;
            if (iconName != null && !iconNames.contains(iconName)) {
               iconNames.add(iconName);
            }
         }

         if (iconNames.size() > 0) {
            String iconKey = curt.imagesInfo.version.value;
            Context context = this.context;
            // The return value is not used; the call matters only because getDir makes sure the
            // root exists before getIconDir's single-level mkdir.
            getIconRootDir(context);
            if (getIconDir(context, iconKey) != null) {
               this.downloadImage(items, index, iconNames, 0);
               return;
            }
         }

         this.onUpdateFailed();
      }
   }

   /**
    * Starts the check by sending an asynchronous GET for the version XML at url and returns at
    * once. FailureHandler handles everything after that.
    */
   public final void fetchServerInfo(String url) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.SECONDS;
      builder.connectTimeout(10, unit);
      builder.readTimeout(10, unit);
      builder.writeTimeout(10, unit);
      OkHttpClient client = builder.build();
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(url);
      Request request = requestBuilder.build();
      StringBuilder message = new StringBuilder("request:");
      message.append(request);
      Log.d("NASPreferenceUpdater", message.toString());
      client.newCall(request).enqueue(new FailureHandler(this));
      client.dispatcher().executorService().shutdown();
   }

   /**
    * Receives the version definition XML. Its failure path reports result 1 (check failed)
    * through androidx.activity.MoreActionsRunnable, and "no update needed" (3) through ActionRunnable; both read updater.
    */
   public static final class FailureHandler implements Callback {
         public final NasPreferenceUpdater updater;

         public FailureHandler(NasPreferenceUpdater updater) {
            this.updater = updater;
         }

         @Override
         public final void onResponse(Call call, Response response) throws IOException {
            NasPreferenceUpdater updater = this.updater;
            try {
               if (response.isSuccessful()) {
                  ResponseBody body = response.body();
                  if (body != null) {
                     // body.string() reads the entire body into memory, and an empty body counts
                     // as a failed download.
                     String xml = body.string();
                     if (xml.length() == 0) {
                        Log.e("NASPreferenceUpdater", "download failed");
                        onFailure(call, new IOException("Failed"));
                        return;
                     }

                     Log.d("NASPreferenceUpdater", "download success");
                     NasInfoParser info = new NasInfoParser();
                     updater.serverInfo = info;
                     boolean parsed = false;
                     if (xml.length() != 0) {
                        XmlPullParser parser;
                        try {
                           parser = Xml.newPullParser();
                           parser.setInput(new StringReader(xml));
                        } catch (XmlPullParserException e) {
                           e.printStackTrace();
                           parser = null;
                        }

                        if (info.parse(parser)) {
                           info.title = xml;
                           parsed = true;
                        } else {
                           parsed = false;
                        }
                     }

                     if (!parsed) {
                        Log.d("NASPreferenceUpdater", "server info cannot read");
                        // Clearing serverInfo keeps the half-filled parser from a failed parse
                        // from being used later.
                        updater.serverInfo = null;
                        updater.onUpdateFailed();
                        return;
                     }

                     StringBuilder versionMessage = new StringBuilder("server preference version: ");
                     AppInfo preference = updater.serverInfo.iconPreference;
                     Version preferenceVersion;
                     if (preference == null || (preferenceVersion = preference.version) == null) {
                        preferenceVersion = new Version("0.0.0");
                     }

                     versionMessage.append(preferenceVersion);
                     Log.d("NASPreferenceUpdater", versionMessage.toString());
                     versionMessage = new StringBuilder("server image version: ");
                     AppInfo images = updater.serverInfo.imagesInfo;
                     versionMessage.append(images != null ? images.version : null);
                     Log.d("NASPreferenceUpdater", versionMessage.toString());

                     // An update is needed if the server preference version, read as "0.0.0" when
                     // missing, is greater than preferenceManager.getVersion(). Failing that, it
                     // is needed if a server image version exists and is greater than
                     // iconLoader.imageVersion, with a null local version read as "0.0.0". A null
                     // server image version never triggers an update.
                     boolean needsUpdate = false;
                     NasInfoParser current = updater.serverInfo;
                     if (current != null) {
                        AppInfo currentPreference = current.iconPreference;
                        Version serverPreferenceVersion;
                        if (currentPreference == null || (serverPreferenceVersion = currentPreference.version) == null) {
                           serverPreferenceVersion = new Version("0.0.0");
                        }

                        needsUpdate = serverPreferenceVersion.compareTo(WebAccessApplication.preferenceManager.getVersion()) > 0;
                     }

                     if (!needsUpdate) {
                        current = updater.serverInfo;
                        if (current != null) {
                           AppInfo currentImages = current.imagesInfo;
                           Version serverImageVersion = currentImages != null ? currentImages.version : null;
                           Version localImageVersion = WebAccessApplication.iconLoader.imageVersion;
                           needsUpdate = serverImageVersion != null && serverImageVersion.compareTo(localImageVersion == null ? new Version("0.0.0") : localImageVersion) > 0;
                        }
                     }

                     if (needsUpdate) {
                        Log.d("NASPreferenceUpdater", "needs update");
                        // buildUpdateList repeats both comparisons to decide which parts go into
                        // the list.
                        NasPreferenceUpdater.buildUpdateList(updater);
                        return;
                     }

                     Log.d("NASPreferenceUpdater", "not need to update");
                     if (updater.callback != null && updater.handler != null) {
                        // Code 15 is posted only when both callback and handler are set; otherwise
                        // the check ends without notice.
                        updater.handler.post(new ActionRunnable(15, this));
                     }
                     return;
                  }
               }

               Log.e("NASPreferenceUpdater", "download failed");
               onFailure(call, new IOException("Failed"));
            } finally {
               response.close();
            }
         }

         @Override
         public final void onFailure(Call call, IOException e) {
            StringBuilder error = new StringBuilder("onFailure:");
            error.append(call);
            Log.d("NASPreferenceUpdater", error.toString());
            NasPreferenceUpdater updater = this.updater;
            if (updater.callback != null && updater.handler != null) {
               updater.handler.post(new MoreActionsRunnable(13, this));
            }

         }
   }

   /**
    * Success end after the last item: removes the temp icon directory and posts code 12 with the
    * updater.
    */
   public static void finishSuccess(NasPreferenceUpdater updater) {
      Log.d("NASPreferenceUpdater", "update did success");
      Log.d("NASPreferenceUpdater", "remove tmp directory");
      String tempDir = getTempIconDir(updater.context);
      if (tempDir != null) {
         CallaRelLoader.deleteRecursively(new File(tempDir));
      }

      if (updater.callback != null && updater.handler != null) {
         updater.handler.post(new MoreActionsRunnable(12, updater));
      }

   }

   /**
    * Builds at most two single-purpose items from serverInfo, the preference part first and the
    * images part second, so startUpdate handles preferences before icons. It then starts
    * processing at index 0.
    */
   public static void buildUpdateList(NasPreferenceUpdater updater) {
      if (updater.serverInfo == null) {
         Log.e("NASPreferenceUpdater", "server version data is null");
         updater.onUpdateFailed();
      }

      ArrayList<NasInfoParser> list = new ArrayList<>();
      boolean preferenceNeedsUpdate = false;
      NasInfoParser info = updater.serverInfo;
      if (info != null) {
         AppInfo preference = info.iconPreference;
         Version preferenceVersion;
         if (preference == null || (preferenceVersion = preference.version) == null) {
            preferenceVersion = new Version("0.0.0");
         }

         preferenceNeedsUpdate = preferenceVersion.compareTo(WebAccessApplication.preferenceManager.getVersion()) > 0;
      }

      NasInfoParser item;
      if (preferenceNeedsUpdate) {
         item = new NasInfoParser();
         // The new item carries only iconPreference, so startUpdate takes its preference branch
         // for it.
         item.iconPreference = updater.serverInfo.iconPreference;
         list.add(item);
      }

      boolean imageNeedsUpdate = false;
      info = updater.serverInfo;
      if (info != null) {
         AppInfo images = info.imagesInfo;
         Version serverImageVersion = images != null ? images.version : null;
         Version localImageVersion = WebAccessApplication.iconLoader.imageVersion;
         imageNeedsUpdate = serverImageVersion != null && serverImageVersion.compareTo(localImageVersion == null ? new Version("0.0.0") : localImageVersion) > 0;
      }

      if (imageNeedsUpdate) {
         if (updater.serverInfo.title == null) {
            Log.e("NASPreferenceUpdater", "server version xml string is null");
            updater.onUpdateFailed();
         }

         item = new NasInfoParser();
         NasInfoParser server = updater.serverInfo;
         // This item carries the image info and the raw version XML copied from serverInfo.title,
         // so startUpdate takes its images branch.
         item.imagesInfo = server.imagesInfo;
         item.title = server.title;
         list.add(item);
      }

      updater.startUpdate(0, list);
   }
}
