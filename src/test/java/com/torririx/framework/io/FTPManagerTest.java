/*
 * Tests FTPManager against an in-memory FakeFtpServer whose Unix-style file system is seeded under
 * /data with a subdirectory and a file name containing a space and upper case. One manager logs
 * in, uploads a binary file, downloads it, tries a missing file, fetches /data recursively and
 * deletes a file; it is closed in finally before the server stops. A bad password, a missing
 * remote file and use without openFTP are each expected to raise IOException.
 */
package com.torririx.framework.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

class FTPManagerTest {

	@TempDir
	Path dir;

	@Test
	void putGetMgetDelete() throws Exception {
		FileSystem fileSystem = new UnixFakeFileSystem();
		fileSystem.add(new DirectoryEntry("/data/sub"));
		fileSystem.add(new FileEntry("/data/a.txt", "alpha"));
		fileSystem.add(new FileEntry("/data/sub/b.txt", "beta"));
		fileSystem.add(new FileEntry("/data/sub/My Notes.TXT", "gamma"));
		FakeFtpServer server = new FakeFtpServer();
		// Port 0 lets the server pick a free port, which getServerControlPort returns once it has
		// started.
		server.setServerControlPort(0);
		server.addUserAccount(new UserAccount("user", "secret", "/"));
		server.setFileSystem(fileSystem);
		server.start();
		FTPManager ftp = new FTPManager("localhost", server.getServerControlPort(), "user", "secret");
		try {
			ftp.openFTP();
			// Includes byte 255 so that a transfer that altered high bytes fails the checks after
			// download.
			Path local = Files.write(dir.resolve("up.bin"), new byte[] { 0, 1, 2, (byte) 255 });
			ftp.put(local.toString(), "/data/up.bin");

			Path got = Files.createDirectory(dir.resolve("got"));
			// get takes a remote directory relative to the home /, a file name and a local
			// directory, and returns the local path it wrote, joined with /.
			assertEquals(got + "/up.bin", ftp.get("data", "up.bin", got.toString()));
			assertEquals(4, Files.readAllBytes(got.resolve("up.bin")).length);
			assertEquals(255, Files.readAllBytes(got.resolve("up.bin"))[3] & 0xff);
			assertThrows(IOException.class, () -> ftp.get("data", "missing.bin", got.toString()));

			Path to = Files.createDirectory(dir.resolve("to"));
			// The true flag is expected to make mget descend into sub and recreate it locally,
			// keeping the name with a space.
			ftp.mget("data", to.toString(), true);
			assertEquals("alpha", Files.readString(to.resolve("a.txt")));
			assertEquals("beta", Files.readString(to.resolve("sub").resolve("b.txt")));
			assertEquals("gamma", Files.readString(to.resolve("sub").resolve("My Notes.TXT")));

			ftp.delete("data", "a.txt");
			assertFalse(fileSystem.exists("/data/a.txt"));
			assertTrue(fileSystem.exists("/data/sub/b.txt"));
			assertThrows(IOException.class,
					() -> new FTPManager("localhost", server.getServerControlPort(), "user", "wrong").openFTP());
		} finally {
			ftp.closeFTP();
			server.stop();
		}
		// A manager on which openFTP was never called is expected to fail with exactly this
		// message.
		IOException closed = assertThrows(IOException.class,
				() -> new FTPManager("localhost", 21, "user", "secret").get("data", "a.txt", dir.toString()));
		assertEquals("FTP Connection is closed", closed.getMessage());
	}
}
