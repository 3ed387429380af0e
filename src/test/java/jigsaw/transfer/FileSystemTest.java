/*
 * Checks the local file system's copy, copyTo and copyDirectoryTo, then the light file system over
 * file, HTTP and FTP URIs. HTTP is served by the JDK's HttpServer and FTP by an embedded Apache
 * FtpServer, both on loopback and free ports. A bad source and an unknown scheme must both raise
 * JigsawException.
 */
package jigsaw.transfer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import jigsaw.exception.JigsawException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemTest {
    @TempDir File dir;

    @Test
    void localCopiesOfFilesAndDirectories() throws Exception {
        File source = new File(dir, "src/a.txt");
        source.getParentFile().mkdirs();
        Files.writeString(source.toPath(), "alpha");
        File target = new File(dir, "target");
        target.mkdirs();
        LocalFileSystem fileSystem = new LocalFileSystem();
        // copy takes a full target path, copyTo puts a file into a directory under its own name,
        // and copyDirectoryTo puts the directory itself inside the target, giving
        // target/src/a.txt.
        fileSystem.copy(source.toURI(), new File(dir, "b.txt").toURI());
        fileSystem.copyTo(source.toURI(), target.toURI());
        fileSystem.copyDirectoryTo(source.getParentFile().toURI(), target.toURI());
        assertEquals("alpha", Files.readString(new File(dir, "b.txt").toPath()));
        assertTrue(fileSystem.exists(new File(target, "a.txt").toURI()));
        assertEquals("alpha", Files.readString(new File(target, "src/a.txt").toPath()));
        // A source that does not exist must raise JigsawException.
        assertThrows(JigsawException.class, () -> fileSystem.copy(new File(dir, "none").toURI(), target.toURI()));
    }

    @Test
    void lightRoutesFileAndHttpAndRefusesOtherSchemes() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data.txt", exchange -> {
            byte[] body = "remote".getBytes();
            // The declared length matches the body, so the client reads exactly these bytes; close
            // ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            LightFileSystem fileSystem = new LightFileSystem();
            URI remote = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/data.txt");
            // copyTo names the local file after the URI's last path segment, data.txt.
            fileSystem.copyTo(remote, dir.toURI());
            assertEquals("remote", Files.readString(new File(dir, "data.txt").toPath()));
            fileSystem.copy(new File(dir, "data.txt").toURI(), new File(dir, "copy.txt").toURI());
            assertEquals("remote", Files.readString(new File(dir, "copy.txt").toPath()));
            // The gopher scheme is not handled, so the copy must raise JigsawException.
            assertThrows(JigsawException.class, () -> fileSystem.copy(URI.create("gopher://127.0.0.1/x"), dir.toURI()));
        } finally {
            // Stopped with no delay, in finally, so the server does not outlive a failed
            // assertion.
            server.stop(0);
        }
    }

    @Test
    void lightCopiesFromFtp() throws Exception {
        File home = new File(dir, "ftp");
        home.mkdirs();
        Files.writeString(new File(home, "f.txt").toPath(), "by ftp");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 binds a free port, which is only known once the server has started.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        // An anonymous user with the ftp directory as home, so /f.txt in the URI is home/f.txt and
        // the URI needs no credentials.
        user.setName("anonymous");
        user.setHomeDirectory(home.getAbsolutePath());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        try {
            // The cast reaches the running listener to learn the port it actually bound.
            int port = ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort();
            File target = new File(dir, "target");
            target.mkdirs();
            new LightFileSystem().copyTo(URI.create("ftp://127.0.0.1:" + port + "/f.txt"), target.toURI());
            assertEquals("by ftp", Files.readString(new File(target, "f.txt").toPath()));
        } finally {
            server.stop();
        }
    }
}
