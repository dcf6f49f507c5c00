/*
 * Wraps an Apache Commons Net FTPClient to download single files or whole folder trees, upload
 * files and delete remote files. openFTP must run first: it builds, connects and logs in the
 * client. Each public transfer method throws an IOException while ftpClient is null, and closeFTP
 * logs out and resets it so openFTP can reconnect. Downloads and directory walks read the server's
 * raw listing lines from list and pick names and sizes out of their whitespace-separated fields.
 * The server's working directory is shared state: delete, mget and isDir change it through cd, and
 * later relative paths resolve from wherever they leave it.
 */
package com.torririx.framework.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPManager
{

    private FTPClient ftpClient = null;
    /**
     * Chunk size for every copy loop; it is public and non-final, so a change applies to all
     * instances.
     */
    public static int BUFFER_SIZE = 1024 * 10;

    private String FTPServer = "";
    private int FTPPort = 0;
    private String FTPUser = "";
    private String FTPPassword = "";

    /**
     * Read only when openFTP creates a client, so bynaryMode and asciiMode take effect at the next
     * connection, not on an open one.
     */
    private boolean bynary = true;

    public FTPManager(String pFTPServer, int pFTPPort, String pFTPUser, String pFTPPassword)
    {
        FTPServer = pFTPServer;
        FTPPort = pFTPPort;
        FTPUser = pFTPUser;
        FTPPassword = pFTPPassword;
    }

    /**
     * Builds an absolute remote path from dirFrom and fileToGet and saves the download as
     * outhDir/fileToGet, returning that local path. For example, dirFrom "docs" and fileToGet
     * "a.pdf" give "/docs/a.pdf", and a blank dirFrom gives "/a.pdf".
     */
    public String get(String dirFrom, String fileToGet, String outhDir) throws IOException
    {
        if (ftpClient != null)
        {

            String toGet = "";

            if (dirFrom != null && !dirFrom.trim().equals(""))
            {
                toGet = "/" + dirFrom + "/" + fileToGet;
            }
            else
            {
                toGet = "/" + fileToGet;
            }

            System.out.println(toGet);

            this.getFile(outhDir + "/" + fileToGet, toGet);
            System.out.println("file scritto in locale");

            return outhDir + "/" + fileToGet;
        }
        else
            throw (new IOException("FTP Connection is closed"));
    }

    /**
     * Leaves the server in "/" + dirFrom afterwards; a reply other than FILE_ACTION_OK (250) is
     * only printed, not thrown.
     */
    public void delete(String dirFrom, String fileToDelete) throws IOException
    {
        if (ftpClient != null)
        {
            this.cd("/" + dirFrom);
            if (ftpClient.dele(fileToDelete) == FTPReply.FILE_ACTION_OK)
            {
                System.out.println(ftpClient.getReplyString());
            }
            else
            {
                System.out.println("nn cancellato");
                System.out.println(ftpClient.getReplyString());

            }
        }
        else
            throw (new IOException("FTP Connection is closed"));
    }

    /**
     * Probes for a folder by trying to enter it: success means a folder, and cd ".." returns to
     * the starting directory. A plain file makes cd throw, which is read as false.
     */
    private boolean isDir(String file_dir) throws IOException
    {
        boolean isDir = false;
        try
        {
            this.cd(file_dir);
            isDir = true;
            this.cd("..");
        }
        catch (IOException ex)
        {
            isDir = false;
        }

        return isDir;
    }

    /**
     * Recursively copies the tree under the server folder "/" + dirFrom into the local folder
     * dirTo, which must already exist. The listing is read byte by byte, and each newline-ended
     * line is trimmed and stripped of its leading fields to give the entry name.
     */
    public void mget(String dirFrom, String dirTo, boolean close) throws IOException
    {
        if (ftpClient != null)
        {

            this.cd("/" + dirFrom);
            InputStream lst = this.list();
            String str = "";
            char ch;
            InputStream stream = null;

            while (true)
            {
                // Reading past the end gives -1, which still closes a last line that has no
                // trailing newline.
                int c = lst.read();
                ch = (char) c;

                if (c < 0 || ch == '\n')
                {
                    str = str.trim();

                    if (!str.equalsIgnoreCase(""))
                    {
                        // the entry name follows the listing's fields (8 in a unix listing, 3 in a dos one)
                        str = str.replaceFirst("^((\\S+\\s+){8}|(\\S+\\s+){3})", "");
                        // an entry name is kept inside the local folder
                        if (!new File(dirTo, str).getCanonicalPath().startsWith(new File(dirTo).getCanonicalPath() + File.separator))
                            throw (new IOException("Entry outside " + dirTo + ": " + str));
                        // Reaching here means the name resolves inside dirTo; a name such as
                        // "../x" has already thrown, because its canonical path does not start
                        // with dirTo plus a separator.
                        System.out.println(str);
                        // A folder is created locally and copied by a recursive call that enters
                        // it by absolute path. cd ".." then returns to this level, so the
                        // remaining listing entries are fetched from the right folder.
                        if (this.isDir(str))
                        {
                            new File(dirTo, str).mkdirs();
                            this.mget(dirFrom + "/" + str, dirTo + File.separator + str, false);
                            this.cd("..");
                        }
                        else
                        {

                            byte[] buffer = new byte[BUFFER_SIZE];

                            int bytes;
                            System.out.println("mget 1");
            // The local file is created before the server is asked for the data, so a refused
            // entry leaves an empty file behind and aborts the whole walk.
            FileOutputStream out = new FileOutputStream(dirTo+File.separator+str);
                            stream = ftpClient.retrieveFileStream(str);
                            if (stream == null)
                            {
                                out.close();
                                throw (new IOException(ftpClient.getReplyString()));
                            }

                            while (true)
                            {
                                bytes = stream.read(buffer);
                                if (bytes < 0)
                                    break;
                                out.write(buffer, 0, bytes);
                            }
                            out.close();
                            stream.close();
                            // Reads the transfer's final reply; without it the next command on
                            // this connection would receive that reply instead of its own.
                            ftpClient.completePendingCommand();
                        }
                    }

                    str = "";
                }
                // A zero byte stops the walk just like the end of the stream.
                if (c <= 0)
                    break;
                str += ch;

            }

            // Only the top-level call passes close as true; recursive calls pass false.
            if (stream != null && (close))
                stream.close();
        }
        else
            throw (new IOException("FTP Connection is closed"));
    }

    /**
     * fileOut resolves against the server's current working directory. A null stream means the
     * server refused the upload, and its reply text becomes the exception message.
     */
    public void put(String fileIn, String fileOut) throws IOException
    {

        if (ftpClient != null)
        {
            OutputStream outputStream = ftpClient.storeFileStream(fileOut);
            if (outputStream == null)
                throw (new IOException(ftpClient.getReplyString()));
            File file_in = new File(fileIn);
            FileInputStream is = new FileInputStream(file_in);
            byte[] bytes = new byte[BUFFER_SIZE];
            int c = 0;

            while ((c = is.read(bytes)) != -1)
            {
                outputStream.write(bytes, 0, c);
            }

            is.close();
            outputStream.close();
            // Closing the data stream first ends the transfer, so the server can send the
            // completion reply that completePendingCommand reads.
            ftpClient.completePendingCommand();
            System.out.println(fileOut + " trasferito correttamente");
        }
        else
            throw (new IOException("FTP Connection is closed"));

    }

    /**
     * Does nothing when a client already exists, so a second call keeps the first connection. A
     * refused login closes the connection and rethrows the server's reply.
     */
    public void openFTP() throws IOException
    {
        if (ftpClient == null)
        {
            ftpClient = new FTPClient();
            ftpClient.connect(FTPServer, FTPPort);
            ftpClient.enterLocalPassiveMode();
            if (!ftpClient.login(FTPUser, FTPPassword))
            {
                IOException refused = new IOException(ftpClient.getReplyString());
                this.closeFTP();
                throw refused;
            }
            if (bynary)
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            else
                ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
        }
    }

    /**
     * Resetting ftpClient to null even when it was not connected lets openFTP build a fresh client
     * later.
     */
    public void closeFTP() throws IOException
    {
        if (ftpClient != null && ftpClient.isConnected())
        {
            ftpClient.logout();
            ftpClient.disconnect();
        }
        ftpClient = null;
    }

    // cd: a folder it can't change into is an IOException
    private void cd(String dir) throws IOException
    {
        if (!ftpClient.changeWorkingDirectory(dir))
            throw (new IOException(ftpClient.getReplyString()));
    }

    // the server's listing, one line an entry
    private InputStream list() throws IOException
    {
        String listing = "";
        // listFiles reads the current working directory, and getRawListing keeps each server line
        // unparsed so callers can split the fields themselves; getBytes uses the platform charset.
        for (FTPFile file : ftpClient.listFiles())
            listing += file.getRawListing() + "\n";
        return new ByteArrayInputStream(listing.getBytes());
    }

    public void bynaryMode()
    {
        bynary = true;
    }

    public void asciiMode()
    {
        bynary = false;
    }

    /**
     * Takes the first listing line that contains fileName anywhere, ignoring case, and returns its
     * fifth whitespace-separated field. In "-rw-r--r-- 1 user group 2048 ..." index 4 gives 2048.
     * A matching line with fewer than five fields is skipped. Returns -1 when no line matches or
     * the field is not a number.
     */
    private int getFileSize(String fileName) throws IOException
    {
        InputStream lst = this.list();
        String str = "";
        char ch;
        fileName = fileName.toLowerCase();

        while (true)
        {
            int c = lst.read();
            ch = (char) c;

            if (c < 0 || ch == '\n')
            {
                str = str.toLowerCase();
                if (str.indexOf(fileName) >= 0)
                {
                    // the size is the fifth field of the listing line
                    StringTokenizer tk = new StringTokenizer(str);
                    int index = 0;
                    while (tk.hasMoreTokens())
                    {
                        String token = tk.nextToken();
                        if (index == 4)
                        {
                            try
                            {
                                return Integer.parseInt(token);
                            }
                            catch (NumberFormatException ex)
                            {
                                return -1;
                            }

                        }
                        index++;
                    }
                }
                str = "";
            }
            if (c <= 0)
                return -1;
            str += ch;
        }
    }

    private void getFile(String m_sLocalFile, String m_sHostFile) throws IOException
    {
        try
        {
            byte[] buffer = new byte[BUFFER_SIZE];

            int bytes;
            int size = 0;
            // The size is only printed; the download goes ahead whatever getFileSize returns.
            if ((size = this.getFileSize(m_sHostFile)) > 0)
            {
                System.out.println("File " + m_sHostFile + ": " + size + " bytes");
                System.out.println(size);
            }
            else
            {
                System.out.println("File " + m_sHostFile + ": size unknown");
            }

            FileOutputStream out = new FileOutputStream(m_sLocalFile);

            // m_sHostFile is passed as given, so an absolute path from get is fetched regardless
            // of the working directory.
            InputStream stream = ftpClient.retrieveFileStream(m_sHostFile);
            if (stream == null)
            {
                out.close();
                throw (new IOException(ftpClient.getReplyString()));
            }

            while (true)
            {
                bytes = stream.read(buffer);
                if (bytes < 0)
                    break;
                out.write(buffer, 0, bytes);
            }
            out.close();
            stream.close();
            ftpClient.completePendingCommand();
        }
        catch (IOException ex)
        {
            // The error is printed and then rethrown unchanged to the caller.
            ex.printStackTrace();
            System.out.println("Error: " + ex.toString());
            throw ex;
        }
    }

    /**
     * Sample run: connects, mirrors the server folder home_page into a local folder and closes.
     * The finally block's second closeFTP does nothing more, since ftpClient is already null.
     */
    public static void main(String args[])
    {

        FTPManager ftpManager = new FTPManager("ftp-host.example", 8145, "anonymous", "");
        try
        {
            ftpManager.openFTP();
            ftpManager.mget("home_page", "c:\\ImportDocumentum\\home_page", true);
            ftpManager.closeFTP();
        }
        catch (IOException e)
        {

            e.printStackTrace();
        }
        finally
        {
            try
            {
                ftpManager.closeFTP();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

}
