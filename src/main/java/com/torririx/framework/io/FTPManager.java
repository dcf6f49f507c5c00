package com.torririx.framework.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

public class FTPManager
{

    private FtpClient ftpClient = null;
    public static int BUFFER_SIZE = 1024 * 10;

    private String FTPServer = "";
    private int FTPPort = 0;
    private String FTPUser = "";
    private String FTPPassword = "";

    private boolean bynary = true;

    public FTPManager(String pFTPServer, int pFTPPort, String pFTPUser, String pFTPPassword)
    {
        FTPServer = pFTPServer;
        FTPPort = pFTPPort;
        FTPUser = pFTPUser;
        FTPPassword = pFTPPassword;
    }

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

            return outhDir + fileToGet;
        }
        else
            throw (new IOException("FTP Connection is closed"));
    }

    public void delete(String dirFrom, String fileToDelete) throws IOException
    {
        if (ftpClient != null)
        {
            ftpClient.cd("/" + dirFrom);
            ftpClient.sendServer("DELE " + fileToDelete + "\r\n");
            if (ftpClient.readServerResponse() == 250)
            {
                System.out.println(ftpClient.getResponseString());
            }
            else
            {
                System.out.println("nn cancellato");
                System.out.println(ftpClient.getResponseString());

            }
        }
        else
            throw (new IOException("FTP Connection is closed"));
    }

    private boolean isDir(String file_dir) throws IOException
    {
        boolean isDir = false;
        try
        {
            ftpClient.cd(file_dir);
            isDir = true;
            ftpClient.cd("..");
        }
        catch (IOException ex)
        {
            isDir = false;
        }

        return isDir;
    }

    public void mget(String dirFrom, String dirTo, boolean close) throws IOException
    {
        if (ftpClient != null)
        {

            ftpClient.cd("/" + dirFrom);
            TelnetInputStream lst = ftpClient.list();
            String str = "";
            char ch;
            TelnetInputStream stream = null;

            while (true)
            {
                int c = lst.read();
                ch = (char) c;

                if (c < 0 || ch == '\n')
                {
                    str = str.toLowerCase();
                    str = str.trim();

                    if (!str.equalsIgnoreCase(""))
                    {
                        // the entry name is the last field of the listing line
                        str = str.substring(str.lastIndexOf(" "), str.length());
                        str = str.trim();
                        System.out.println(str);
                        if (this.isDir(str))
                        {
                            this.mget(dirFrom + "\\" + str, dirTo + "\\" + str, false);
                            ftpClient.cd("..");
                        }
                        else
                        {

                            byte[] buffer = new byte[BUFFER_SIZE];

                            int bytes;
                            int counter = 0;
                            System.out.println("mget 1");
            FileOutputStream out = new FileOutputStream(dirTo+"\\"+str);
                            stream = ftpClient.get(str);

                            while (true)
                            {
                                bytes = stream.read(buffer);
                                if (bytes < 0)
                                    break;
                                out.write(buffer, 0, bytes);
                                counter += bytes;
                            }
                            out.close();
                        }
                    }

                    str = "";
                }
                if (c <= 0)
                    break;
                str += ch;

            }

            if (stream != null && (close))
                stream.close();
        }
        else
            throw (new IOException("FTP Connection is closed"));
    }

    public void put(String fileIn, String fileOut) throws IOException
    {

        if (ftpClient != null)
        {
            TelnetOutputStream outputStream = ftpClient.put(fileOut);
            File file_in = new File(fileIn);
            FileInputStream is = new FileInputStream(file_in);
            byte[] bytes = new byte[BUFFER_SIZE];
            int c = 0, total_bytes = 0;

            while ((c = is.read(bytes)) != -1)
            {
                total_bytes += c;
                outputStream.write(bytes, 0, c);
            }

            is.close();
            outputStream.close();
            System.out.println(fileOut + " trasferito correttamente");
        }
        else
            throw (new IOException("FTP Connection is closed"));

    }

    public void openFTP() throws IOException
    {
        if (ftpClient == null)
        {
            ftpClient = new FtpClient();
            ftpClient.openServer(FTPServer, FTPPort);
            ftpClient.login(FTPUser, FTPPassword);
            if (bynary)
                ftpClient.binary();
            else
                ftpClient.ascii();
        }
    }

    public void closeFTP() throws IOException
    {
        if (ftpClient != null && ftpClient.serverIsOpen())
            ftpClient.closeServer();
    }

    public void bynaryMode()
    {
        bynary = true;
    }

    public void asciiMode()
    {
        bynary = false;
    }

    private int getFileSize(String fileName) throws IOException
    {
        TelnetInputStream lst = ftpClient.list();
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

    private void getFile(String m_sLocalFile, String m_sHostFile)
    {
        try
        {
            byte[] buffer = new byte[BUFFER_SIZE];

            int bytes;
            int counter = 0;
            int size = 0;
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

            TelnetInputStream stream = ftpClient.get(m_sHostFile);

            while (true)
            {
                bytes = stream.read(buffer);
                if (bytes < 0)
                    break;
                out.write(buffer, 0, bytes);
                counter += bytes;
            }
            out.close();
            stream.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            System.out.println("Error: " + ex.toString());
        }
    }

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
