// Stand-in for the app's .NET SOAP web service (and the plain HTTP it serves): a small JDK HttpServer on
// 127.0.0.1 that answers every SOAP operation on any path ending in .asmx, with state seeded from seed.txt.
package officeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * {@code OfficeServer.start(port)} (0 = a free port) gives a running server with fresh state from
 * {@link #seedFile}; {@code main} starts it on args[0] (default 8080) with the seed file args[1].
 * Plain HTTP: /files/{attGuid}/{fileName}, /preview/{attGuid}.html, /apk/{name}.apk, any image path,
 * a user's flow-handling page /flow/{userGuid}.html, web module pages (*.html), and
 * .../KeyAuth/manage/getLicAndriod.jsp, which always refuses.
 */
public final class OfficeServer {
	/** The seed file for the next start, relative to the working directory (the project root). */
	public static String seedFile = "stubs/server/seed.txt";

	private final HttpServer http;
	private final Store store;

	private OfficeServer(int port, String seed) throws IOException {
		store = new Store(Path.of(seed));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static OfficeServer start(int port) throws IOException { return start(port, seedFile); }

	public static OfficeServer start(int port, String seed) throws IOException { return new OfficeServer(port, seed); }

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	public static void main(String[] args) throws IOException {
		OfficeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : seedFile);
		System.out.println("Stand-in office server on http://127.0.0.1:" + s.port() + "/ (SOAP on any *.asmx path, e.g. /mams/WebService/MobileService.asmx)");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
			String lower = path.toLowerCase();
			if (lower.endsWith("/keyauth/manage/getlicandriod.jsp")) {
				send(ex, 200, "text/plain; charset=utf-8", "android:x-no licence".getBytes(StandardCharsets.UTF_8), null);
			} else if (lower.endsWith(".asmx") && ex.getRequestMethod().equalsIgnoreCase("POST")) {
				soap(ex, base);
			} else if (lower.startsWith("/files/")) {
				String[] seg = path.split("/");
				Object[] f = seg.length > 2 ? store.file(seg[2]) : null;
				if (f == null) notFound(ex);
				else send(ex, 200, type((String) f[0]), (byte[]) f[1],
						"attachment; filename*=UTF-8''" + URLEncoder.encode((String) f[0], StandardCharsets.UTF_8).replace("+", "%20"));
			} else if (lower.startsWith("/preview/") && lower.endsWith(".html")) {
				String page = store.preview(path.substring(9, path.length() - 5), base);
				if (page == null) notFound(ex);
				else send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
			} else if (lower.startsWith("/apk/") && lower.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", Store.apk(path.substring(5)), null);
			} else if (lower.startsWith("/flow/") && lower.endsWith(".html")) {
				send(ex, 200, "text/html; charset=utf-8", store.flowPage(path.substring(6, path.length() - 5)).getBytes(StandardCharsets.UTF_8), null);
			} else if (lower.matches(".*\\.(png|jpe?g|gif|bmp|ico)")) {
				send(ex, 200, "image/png", Store.png(path.hashCode() & 0xffffff), null);
			} else if (lower.matches(".*\\.(html?|aspx|jsp)")) {
				String name = Store.esc(path.substring(path.lastIndexOf('/') + 1));
				send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
						+ "</title></head><body><h3>" + name + "</h3><p>办公模块页面（替代服务器）</p></body></html>").getBytes(StandardCharsets.UTF_8), null);
			} else notFound(ex);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex, String base) throws IOException {
		String op;
		List<String> params = new ArrayList<>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
			f.setNamespaceAware(true);
			Element method = null;
			NodeList bodies = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getElementsByTagNameNS("*", "Body");
			for (Node n = bodies.getLength() > 0 ? bodies.item(0).getFirstChild() : null; n != null && method == null; n = n.getNextSibling())
				if (n instanceof Element) method = (Element) n;
			if (method == null) throw new IllegalArgumentException("no method element in the SOAP body");
			op = method.getLocalName() != null ? method.getLocalName() : method.getTagName();
			for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element)) continue;
				Element p = (Element) n;
				boolean nil = false;
				for (int i = 0; i < p.getAttributes().getLength(); i++) {
					Node at = p.getAttributes().item(i);
					nil |= "null".equals(at.getLocalName()) && "true".equals(at.getNodeValue()) || "nil".equals(at.getLocalName()) && "true".equals(at.getNodeValue());
				}
				params.add(nil ? "" : p.getTextContent());
			}
		} catch (Exception e) {
			fault(ex, "soap:Client", "Bad request: " + e.getMessage());
			return;
		}
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		String result = store.call(op, params, base, ip);
		if (result == null) {
			fault(ex, "soap:Client", "Server did not recognize the operation " + op);
			return;
		}
		result = result.replace("{base}", base);
		String xml = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><" + op + "Response xmlns=\"http://tempuri.org/\">"
				+ (result.isEmpty() ? "<" + op + "Result/>" : "<" + op + "Result>" + Store.esc(result) + "</" + op + "Result>")
				+ "</" + op + "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8), null);
	}

	private static void fault(HttpExchange ex, String code, String text) throws IOException {
		String xml = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>" + code
				+ "</faultcode><faultstring>" + Store.esc(text) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8), null);
	}

	private static String type(String name) {
		String x = Store.ext(name);
		return switch (x) {
			case ".pdf" -> "application/pdf";
			case ".png", ".jpg", ".jpeg", ".gif", ".bmp" -> x.equals(".png") ? "image/png" : "image/" + x.substring(1).replace("jpg", "jpeg");
			case ".txt", ".log", ".csv" -> "text/plain; charset=utf-8";
			case ".html", ".htm" -> "text/html; charset=utf-8";
			default -> "application/octet-stream";
		};
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8), null);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body, String disposition) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (disposition != null) ex.getResponseHeaders().set("Content-Disposition", disposition);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}
}
