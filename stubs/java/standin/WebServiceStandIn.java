/*
 * Stand-in for the maker's web service, for runs and tests on this machine (it is not the real
 * service). A small HTTPS server on 127.0.0.1:443 answering the four POSTs the app makes under
 * /AndroidWebService/. Its key and certificate (for apps.vendor.example) are standin.p12, which the
 * test JVM trusts through javax.net.ssl.trustStore. Every answer is computed from the request XML
 * and the data in stubs/webservice/:
 *   authorization.properties         rules for GetAuthorizationforFirmwareUpdate (see its comments)
 *   registration-choices.properties  lists for GetPossibleValuesforRegistration
 *   firmware/                        firmware files named fw_<version>.bin or fw_<version>_beta.bin
 *                                    (e.g. fw_02.06.bin); FtpStandIn serves the same folder
 * and from the registrations that RegisterUsers has stored (in memory).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.conscrypt.Conscrypt;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebServiceStandIn {

	private static final File DIR = new File("stubs/webservice");
	private static final Pattern FIRMWARE = Pattern.compile("fw_(\\d+(?:\\.\\d+)*)(_beta)?\\.bin");
	private static final String[] CHOICES = {"boattype", "boatlength", "boatmfg", "purchaseplace", "tracking1", "tracking2"};
	private static final String[] REQUIRED = {"serialno", "firstname", "lastname", "address1", "city", "state", "zip", "emailid"};

	private static HttpsServer server;
	private static final Map<String, Map<String, String>> registrations = new HashMap<String, Map<String, String>>();
	private static Properties settings = load("authorization.properties");
	/** When set, every call is answered 500, as by a service that fails, until the next reset(). */
	public static volatile boolean failing;

	/**
	 * Starts this server on 127.0.0.1:443 and the FTP stand-in, once per JVM. Its TLS is Conscrypt's,
	 * the provider Robolectric puts first, beside which the JDK's own server side fails.
	 */
	public static synchronized void start() {
		if (server == null) {
			try (FileInputStream key = new FileInputStream(new File(DIR, "standin.p12"))) {
				KeyStore store = KeyStore.getInstance("PKCS12");
				store.load(key, "standin".toCharArray());
				KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keys.init(store, "standin".toCharArray());
				SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
				tls.init(keys.getKeyManagers(), null, null);
				HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				s.setHttpsConfigurator(new HttpsConfigurator(tls));
				s.createContext("/AndroidWebService/", WebServiceStandIn::handle);
				s.start();
				server = s;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		FtpStandIn.start();
	}

	/** Forgets every stored registration and reloads authorization.properties. */
	public static synchronized void reset() {
		registrations.clear();
		settings = load("authorization.properties");
		failing = false;
	}

	/** Stores a registration for the serial number, as RegisterUsers does. */
	public static synchronized void register(String serial) {
		registrations.put(serial, new LinkedHashMap<String, String>());
	}

	/** The fields RegisterUsers stored for the serial number, or null if it is not registered. */
	public static synchronized Map<String, String> registration(String serial) {
		return registrations.get(serial);
	}

	/** Overrides one key of authorization.properties until the next reset(). */
	public static synchronized void setSetting(String key, String value) {
		if (!settings.containsKey(key))
			throw new IllegalArgumentException("no such setting: " + key);
		settings.setProperty(key, value);
	}

	/** The folder of firmware files (stubs/webservice/firmware). */
	public static File firmwareFolder() {
		return new File(DIR, "firmware").getAbsoluteFile();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String body = "";
		if (!exchange.getRequestMethod().equals("POST")) {
			status = 405;
		} else if (failing) {
			status = 500;
		} else {
			Document request = null;
			try {
				request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
			} catch (Exception e) {
				status = 400;
			}
			if (request != null) {
				body = answer(path, request);
				if (body == null) {
					status = 404;
					body = "";
				}
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static synchronized String answer(String path, Document request) {
		if (path.equals("/AndroidWebService/DeviceService.svc/GetAuthorizationforFirmwareUpdate"))
			return authorization(request);
		if (path.equals("/AndroidWebService/DeviceService.svc/GetLatestPowerpoleFirmware"))
			return latestFirmware(request);
		if (path.equals("/AndroidWebService/DeviceService.svc/GetPossibleValuesforRegistration"))
			return registrationChoices();
		if (path.equals("/AndroidWebService/MainService.svc/RegisterUsers"))
			return registerUsers(request);
		return null;
	}

	// The first rule that applies decides the flag; authorization.properties lists them.
	private static String authorization(Document request) {
		String serial = text(request, "serialnumber");
		String flag, message;
		if (list("blockedSerials").contains(serial)) {
			flag = "4";
			message = settings.getProperty("blockedMessage");
		} else if (compareVersions(text(request, "androidversion"), settings.getProperty("minAppVersion")) < 0) {
			flag = "1";
			message = settings.getProperty("appVersionMessage");
		} else if (registrations.containsKey(serial)) {
			flag = "0";
			message = settings.getProperty("welcomeMessage");
		} else if (settings.getProperty("registration").equals("required")) {
			flag = "3";
			message = settings.getProperty("registerRequiredMessage");
		} else {
			flag = "2";
			message = settings.getProperty("registerLaterMessage");
		}
		String beta = list("betaSerials").contains(serial) ? "1" : "0";
		return "<ResultAuthorization>" + element("accessFlag", flag) + element("beta", beta)
				+ element("customMessage", message) + "</ResultAuthorization>";
	}

	// The newest firmware file; beta files only count when isbeta is T. On equal versions the
	// release file wins, as it sorts first.
	private static String latestFirmware(Document request) {
		boolean beta = text(request, "isbeta").equals("T");
		String name = "", version = "";
		String[] files = firmwareFolder().list();
		Arrays.sort(files);
		for (String file : files) {
			Matcher m = FIRMWARE.matcher(file);
			if (m.matches() && (beta || m.group(2) == null)
					&& (name.length() == 0 || compareVersions(m.group(1), version) > 0)) {
				name = file;
				version = m.group(1);
			}
		}
		return "<ResultFirmware>" + element("filename", name) + element("version", version) + "</ResultFirmware>";
	}

	private static String registrationChoices() {
		Properties choices = load("registration-choices.properties");
		StringBuilder answer = new StringBuilder("<RegistrationValues>");
		for (String key : CHOICES)
			answer.append(element(key, choices.getProperty(key, "")));
		return answer.append("</RegistrationValues>").toString();
	}

	// Stores the Customer's fields under each of its serial numbers ("a,b" in dual mode).
	private static String registerUsers(Document request) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		NodeList nodes = request.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				fields.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent().trim());
		fields.remove("User");
		fields.remove("UserP");
		List<String> missing = new ArrayList<String>();
		for (String key : REQUIRED)
			if (!fields.containsKey(key) || fields.get(key).length() == 0)
				missing.add(key);
		if (!missing.isEmpty())
			return result("0", "Please enter: " + String.join(", ", missing));
		String email = fields.get("emailid");
		int at = email.indexOf('@');
		if (at < 1 || at == email.length() - 1)
			return result("0", "Please enter a valid email address.");
		int units = 0;
		for (String serial : fields.get("serialno").split(","))
			if (serial.trim().length() > 0) {
				registrations.put(serial.trim(), fields);
				units++;
			}
		return result("1", units == 1 ? "Thank you for registering your unit." : "Thank you for registering your " + units + " units.");
	}

	private static String result(String flag, String message) {
		return "<ResultRegistration>" + element("result", flag) + element("errormessage", message) + "</ResultRegistration>";
	}

	private static List<String> list(String key) {
		List<String> items = new ArrayList<String>();
		for (String item : settings.getProperty(key).split(","))
			items.add(item.trim());
		return items;
	}

	// Compares dotted version numbers part by part ("02.10" > "02.9"); a missing or non-numeric
	// part counts as 0.
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	private static String text(Document doc, String name) {
		NodeList nodes = doc.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static String element(String name, String value) {
		String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
		return "<" + name + ">" + escaped + "</" + name + ">";
	}

	private static Properties load(String name) {
		Properties properties = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(new File(DIR, name)), StandardCharsets.UTF_8)) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties;
	}
}
