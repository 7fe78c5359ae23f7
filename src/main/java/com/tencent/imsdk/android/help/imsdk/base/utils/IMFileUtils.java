/*
 * Saves objects to a file and reads them back, with the option to merge the file's earlier
 * contents into a new write. A write stores each element with its own writeObject call through one
 * ObjectOutputStream, and a read pulls objects one at a time until the stream runs out, so the two
 * methods must be used as a pair. The nested helper builds a per-open-ID file path, reads the
 * whole list of conversation status entries, edits one entry in memory and writes the full list
 * back.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationStatusBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class IMFileUtils<T> {

    /**
     * Wraps the single item in a new list and hands it to the list overload; with merging on, the
     * stored file ends up holding this item first, followed by the old entries.
     */
    public void objectWrite(T info, String filePath, boolean needMergeFromOldFile) {
        ArrayList<T> list = new ArrayList<>();
        list.add(info);
        objectWrite(list, filePath, needMergeFromOldFile);
    }

    /**
     * Errors are logged, not thrown, so a caller can't tell whether the write took place.
     */
    public void objectWrite(ArrayList<T> datas, String filePath, boolean needMergeFromOldFile) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // The merge read must come before the output stream is opened below, because opening a
            // FileOutputStream truncates the file and the old entries would be lost.
            if (needMergeFromOldFile) {
                ArrayList<T> origins = objectRead(filePath);
                if (origins != null && origins.size() > 0) {
                    logArrayList(origins);
                    // Appends into the caller's own list, so after a merge the passed list also
                    // holds the old entries; new items come first, e.g. new [A] plus stored [B, C]
                    // gives [A, B, C].
                    datas.addAll(origins);
                }
            }

            File fileToWrite = Helper.createNewFile(filePath);
            fos = new FileOutputStream(fileToWrite);
            oos = new ObjectOutputStream(fos);
            // Each element is written as its own object rather than the list as a whole, which is
            // what the read loop in objectRead expects.
            for (T data : datas) {
                oos.writeObject(data);
            }
        } catch (FileNotFoundException e) {
            IMLogger.e("FileNotFoundException : " + e.getMessage());
        } catch (IOException e) {
            IMLogger.e("IOException : " + e.getMessage());
        } finally {
            try {
                // close the object stream first so its buffered data is flushed to the file
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                IMLogger.e("IOException : " + e.getMessage());
            }
        }
    }

    /**
     * Always returns a list, never null; on a read error it holds whatever objects were read
     * before the failure.
     */
    public ArrayList<T> objectRead(String filePath) {
        ArrayList<T> fileContent = new ArrayList<>();
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            File fileToRead = Helper.createNewFile(filePath);
            fis = new FileInputStream(fileToRead);
            ois = new ObjectInputStream(fis);

            // reads until the end of the stream ends the loop with an EOFException
            while (true) {
                // The cast is unchecked: an object of another type in the file is only noticed
                // when the caller uses the element.
                fileContent.add((T) ois.readObject());
            }
        } catch (FileNotFoundException e) {
            // a missing file yields an empty list
        } catch (StreamCorruptedException e) {
            IMLogger.e("StreamCorruptedException : " + e.getMessage());
        } catch (IOException e) {
            IMLogger.w("IOException : " + e.getMessage());
        } catch (ClassNotFoundException e) {
            IMLogger.e("ClassNotFoundException : " + e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                IMLogger.e("IOException : " + e.getMessage());
            }
        }
        return fileContent;
    }

    private void logArrayList(ArrayList<T> list) {
        for (T info : list) {
            IMLogger.d(info.toString());
        }
    }

    public static class IMFileStatusUtils {
        private static IMFileUtils<ConversationStatusBean> fileUtils = new IMFileUtils<>();

        /**
         * Passing -1 for both status and unread count leaves only the last-update field to change.
         */
        public static void updateLastDateByConversationID(int conversationId, String last_update) {
            updateByConversationID(conversationId, last_update, -1, -1);
        }

        /**
         * A null date keeps the stored one.
         */
        public static void updateStatusAndUnreadByConversationID(int conversationId, int status, int unreadMessageCount) {
            updateByConversationID(conversationId, null, status, unreadMessageCount);
        }

        /**
         * Sentinels mark the fields to keep: a null last_update, a status of exactly -1, or an
         * unread count below 0. For example, (7, null, 2, -1) sets only the status of the first
         * entry with ID 7. If no entry matches, the list is written back unchanged and no entry is
         * added.
         */
        public static void updateByConversationID(int conversationId, String last_update, int status, int unreadMessageCount) {
            String filePath = Constants.FILES_STORE_ROOT_PATH +
                    Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator +
                    Constants.CONVERSATION_STATUS_FILE;
            ArrayList<ConversationStatusBean> fileContent = fileUtils.objectRead(filePath);
            int size = fileContent.size();
            for (int i = 0; i < size; i++) {
                if (fileContent.get(i).getConversationId() == conversationId) {
                    if (last_update != null) {
                        fileContent.get(i).setLastUpdate(last_update);
                    }
                    if (-1 != status) {
                        fileContent.get(i).setStatus(status);
                    }
                    if (unreadMessageCount > -1) {
                        fileContent.get(i).setUnreadMessageCount(unreadMessageCount);
                    }
                    // Only the first matching entry is changed.
                    break;
                }
            }
            // Writes without merging, since fileContent already holds the whole file; merging
            // would store every entry twice.
            fileUtils.objectWrite(fileContent, filePath, false);
        }

        /**
         * Follows the same update rules as updateByConversationID, but applies them to the file
         * named by CONVERSATION_SUPPORT_NEW_TIME instead of the status file.
         */
        public static void updateLastSupportTimeByConversationID(int conversationId, String last_update, int status, int unreadMessageCount) {
            String filePath = Constants.FILES_STORE_ROOT_PATH +
                    Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator +
                    Constants.CONVERSATION_SUPPORT_NEW_TIME;
            ArrayList<ConversationStatusBean> fileContent = fileUtils.objectRead(filePath);
            int size = fileContent.size();
            for (int i = 0; i < size; i++) {
                if (fileContent.get(i).getConversationId() == conversationId) {
                    if (last_update != null) {
                        fileContent.get(i).setLastUpdate(last_update);
                    }
                    if (-1 != status) {
                        fileContent.get(i).setStatus(status);
                    }
                    if (unreadMessageCount > -1) {
                        fileContent.get(i).setUnreadMessageCount(unreadMessageCount);
                    }
                    break;
                }
            }
            fileUtils.objectWrite(fileContent, filePath, false);
        }
    }
}
