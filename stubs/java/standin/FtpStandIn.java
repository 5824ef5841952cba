/*
 * Stand-in for the maker's FTP server, for runs and tests on this machine (it is not the real
 * server). Apache FtpServer on 127.0.0.1:21, passive mode on 127.0.0.1, with one read-only user,
 * YOUR_FTP_USER / YOUR_FTP_PASSWORD (the app's placeholder settings), whose home is the web-service
 * stand-in's firmware folder, so the file that GetLatestPowerpoleFirmware names is fetched by its
 * bare name.
 */
package standin;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public class FtpStandIn {

	private static FtpServer server;

	/** Starts the FTP server on 127.0.0.1:21, once per JVM. */
	public static synchronized void start() {
		if (server != null)
			return;
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		data.setPassiveExternalAddress("127.0.0.1");
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

		// No authorities are granted, so the user has no write permission.
		BaseUser user = new BaseUser();
		user.setName("YOUR_FTP_USER");
		user.setPassword("YOUR_FTP_PASSWORD");
		user.setHomeDirectory(WebServiceStandIn.firmwareFolder().getPath());
		try {
			UserManager users = new PropertiesUserManagerFactory().createUserManager();
			users.save(user);
			FtpServerFactory factory = new FtpServerFactory();
			factory.addListener("default", listener.createListener());
			factory.setUserManager(users);
			FtpServer s = factory.createServer();
			s.start();
			server = s;
		} catch (FtpException e) {
			throw new IllegalStateException(e);
		}
	}
}
