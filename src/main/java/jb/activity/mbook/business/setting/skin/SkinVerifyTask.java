/*
 * Checks and unpacks a downloaded skin archive on an AsyncTask background thread. verify compares
 * the archive's MD5 first and only then extracts it into workDir, writing the skin id to id.txt
 * there. Either failure deletes the archive and returns 102 (MD5) or 103 (extraction); success
 * returns 0. Progress codes -1 and -2 and the final status are delivered on the main thread to the
 * SkinVerifyListener. rootDir, workDir and the listener must be set before execute.
 */
package jb.activity.mbook.business.setting.skin;

import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import jb.activity.mbook.utils.FileUtils;
import jb.activity.mbook.utils.ZipExtractor;

public class SkinVerifyTask extends AsyncTask<SkinInfo, Integer, Integer> {
    /**
     * Directory of the downloaded archive; file names are appended directly, so it needs a
     * trailing separator.
     */
    public String rootDir;
    /**
     * Extraction target, also joined by plain concatenation with "id.txt".
     */
    public String workDir;
    private SkinVerifyListener listener;

    @Override
    protected Integer doInBackground(SkinInfo... params) {
        return verify(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        notifyProgress(values);
    }

    /*--------------------------- 下面是业务方法 --------------------------- */

    protected Integer verify(SkinInfo... params) {
        // Only the first SkinInfo is used. The MD5 check comes first so a corrupt archive is never
        // unpacked.
        Integer status = 0;
        SkinInfo skin = params[0];

        //------1、判断md5值是否一致
        if (!checkFileMd5(skin.getFileName(), skin.getMd5())) {

            //------文件损坏了， 删除文件并退出线程
            File desFile = new File(rootDir + skin.getFileName());
            // Removes the bad archive so the next download starts from an empty slot; the result
            // of delete is not checked.
            if (desFile.exists() && desFile.isFile()) {
                desFile.delete();
            }

            // 102 tells SkinInstaller.onResult to download again.
            status = 102;
            return status;
        }

        //------2、解压压缩包文件，得到结果
        if (!extractSkin(skin.getFileName(), skin.getSkinId())) {

            //------文件损坏了， 删除文件并退出线程
            File desFile = new File(rootDir + skin.getFileName());
            if (desFile.exists() && desFile.isFile()) {
                desFile.delete();
            }

            // 103 covers both a failed unzip and a failed id.txt write.
            status = 103;
            return status;
        }

        return status;
    }

    /**
     * Returns false on any IOException; files extracted before the error stay in workDir. id.txt
     * is overwritten, not appended, and holds the skin id followed by a newline.
     */
    private boolean extractSkin(String zip, int skinId) {
        //------解压文件
        publishProgress(-2);
        boolean result = true;

        File idFile = new File(workDir + "id.txt");

        ZipExtractor zipExtractor = new ZipExtractor(2049);
        try {
            zipExtractor.extract(rootDir + zip,  workDir);

            FileWriter fileWriter = new FileWriter(idFile, false);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            // The inner finally closes the writers even if the write fails, and the exception
            // still reaches the outer catch.
            try {
                bufferedWriter.write(skinId+"");
                bufferedWriter.newLine();
            } finally {
                bufferedWriter.close();
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Returns true only when the file exists as a regular file, the expected md5 is non-null, and
     * it equals the computed string exactly, so letter case must match.
     */
    private boolean checkFileMd5(String fileName, String md5) {
        publishProgress(-1);
        File desFile = new File(rootDir + fileName);
        if (desFile.exists() && desFile.isFile()) {
            String calcMd5 = FileUtils.getFileMd5(desFile);
            if (md5 != null && md5.equals(calcMd5)) {
                return true;
            }
        }

        return false;
    }

    /*--------------------------- 仅供 内部 和 子类 调用 --------------------------- */

    protected void notifyProgress(Integer... values) {
        // Calls the AsyncTask default first and then the listener; subclasses can call this to
        // reuse the delivery.
        super.onProgressUpdate(values);
        if (listener != null)
            listener.onProgress(values);
    }

    protected void notifyResult(Integer result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onResult(result);
    }

    /**
     * Without a listener, progress and results are dropped.
     */
    public void setListener(SkinVerifyListener listener) {
        this.listener = listener;
    }

    /**
     * 皮肤校验任务监听器
     */
    public interface SkinVerifyListener {
        void onProgress(Integer... values);

        void onResult(Integer status);
    }
}
