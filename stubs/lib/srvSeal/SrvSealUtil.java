/*
 * Stand-in for srvSeal.SrvSealUtil, the native document and seal engine of the signing viewer (a
 * vendor SDK with a native library, not served anywhere). It renders no PDF content and makes no
 * seal or signature: it keeps the documents, pages, nodes and pen strokes the viewer hands it and
 * answers so that the viewer's own code runs. Its licence verification always refuses.
 * Node coordinates are page units of 1/50000; screen coordinates go through the last viewport
 * (setAndroidPageInfo / setAndroidPageInfoEx / drawDraftPageEx).
 */
package srvSeal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SrvSealUtil {
	public int objID;
	public int numPages;
	public float pageWidth;
	public float pageHeight;

	private static final AtomicInteger IDS = new AtomicInteger();
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
	private static final Pattern BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)");
	private static final Pattern IN_PAGE = Pattern.compile("Page(\\d+)\\.(.+)");
	/** Nodes and strokes ride after the file's own bytes as one PDF comment line. */
	private static final String NODES_MARK = "\n%DJNODES ";
	private static final String ERR = "errorcode-1";

	private final Map<Integer, Doc> docs = new HashMap<Integer, Doc>();

	private static class Node {
		String name, value = "", owner = "", time;
		int type, page, x, y, w, h;
		Map<String, String> props = new HashMap<String, String>();
		byte[] attach;
		String attachPath = "";
	}

	private static class Stroke {
		int page, width, color;
		List<float[]> pts = new ArrayList<float[]>();
	}

	private static class Doc {
		byte[] src;
		String path = "", user = "";
		List<float[]> pages = new ArrayList<float[]>();
		Map<String, Node> nodes = new LinkedHashMap<String, Node>();
		List<Stroke> strokes = new ArrayList<Stroke>();
		Stroke pen;
		Map<String, String> values = new HashMap<String, String>();
		Set<Integer> prepared = new HashSet<Integer>();
		int page, penWidth = 10, penColor = Color.BLACK;
		boolean saved = true;
		float sx = 1, sy = 1;
		int srcX, srcY, w, h, dx, dy;
		Bitmap bmp;

		float pw() { return pages.isEmpty() ? 1 : pages.get(page)[0] * sx; }
		float ph() { return pages.isEmpty() ? 1 : pages.get(page)[1] * sy; }
		float toScreenX(float u) { return dx - srcX + u * pw() / 50000f; }
		float toScreenY(float v) { return dy - srcY + v * ph() / 50000f; }
		float toPageX(float x) { return (x - dx + srcX) * 50000f / pw(); }
		float toPageY(float y) { return (y - dy + srcY) * 50000f / ph(); }
	}

	private Doc doc(int id) {
		return docs.get(id);
	}

	private static Node find(Doc d, String name) {
		if (d == null || name == null) return null;
		Node n = d.nodes.get(name);
		Matcher m = IN_PAGE.matcher(name);
		return n == null && m.matches() ? d.nodes.get(m.group(2)) : n;
	}

	private int open(Doc d) {
		int id = IDS.incrementAndGet();
		docs.put(id, d);
		objID = id;
		numPages = d.pages.size();
		return id;
	}

	public int openFile() {
		return open(new Doc());
	}

	public int openFile(String path) {
		byte[] data = read(path);
		if (data == null) return -998;
		int ret = openFile(data);
		if (ret > 0) doc(ret).path = path;
		return ret;
	}

	public int openFile(byte[] data) {
		Doc d = new Doc();
		if (data == null || !parse(d, data)) return -1;
		return open(d);
	}

	public int openTempFile(String path) {
		return openFile(path);
	}

	public int openTempFile(byte[] data) {
		return openFile(data);
	}

	/** Reads the pages of a PDF (count of page objects, size from the first MediaBox) and the kept nodes. */
	private boolean parse(Doc d, byte[] data) {
		String s = new String(data, StandardCharsets.ISO_8859_1);
		if (!s.startsWith("%PDF")) return false;
		int mark = s.lastIndexOf(NODES_MARK);
		d.src = data;
		if (mark >= 0) {
			d.src = s.substring(0, mark).getBytes(StandardCharsets.ISO_8859_1);
			String kept = s.substring(mark + NODES_MARK.length()).trim();
			s = s.substring(0, mark);
			paste(d, new String(Base64.decode(kept), StandardCharsets.UTF_8), -1);
		}
		int count = 0;
		for (Matcher m = PAGE.matcher(s); m.find(); ) count++;
		for (Matcher m = COUNT.matcher(s); count == 0 && m.find(); ) count = Math.max(count, Integer.parseInt(m.group(1)));
		float w = 595, h = 842;
		Matcher b = BOX.matcher(s);
		if (b.find()) {
			w = Float.parseFloat(b.group(3)) - Float.parseFloat(b.group(1));
			h = Float.parseFloat(b.group(4)) - Float.parseFloat(b.group(2));
		}
		for (int i = 0; i < Math.max(count, 1); i++) d.pages.add(new float[] {w, h});
		return true;
	}

	private static byte[] read(String path) {
		if (path == null || !new File(path).isFile()) return null;
		try {
			RandomAccessFile f = new RandomAccessFile(path, "r");
			try {
				byte[] b = new byte[(int) f.length()];
				f.readFully(b);
				return b;
			} finally {
				f.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public int insertEmptyPage(int width, int height, int index) {
		Doc d = doc(objID);
		if (d == null || width <= 0 || height <= 0) return -1;
		d.pages.add(Math.max(0, Math.min(index, d.pages.size())), new float[] {width, height});
		d.saved = false;
		numPages = d.pages.size();
		return 1;
	}

	public int mergeFile(int id, String path, int index) {
		Doc d = doc(id), other = new Doc();
		byte[] data = read(path);
		if (d == null || data == null || !parse(other, data)) return -1;
		d.pages.addAll(Math.max(0, Math.min(index, d.pages.size())), other.pages);
		d.saved = false;
		return 1;
	}

	public int getPageCount(int id) {
		Doc d = doc(id);
		return d == null ? 0 : d.pages.size();
	}

	public int gotoPage(int page) {
		return gotoPageNew(page);
	}

	public int gotoPageNew(int page) {
		Doc d = doc(objID);
		if (d == null || page < 0 || page >= d.pages.size()) return -1;
		d.page = page;
		return 1;
	}

	public float getPageWidth(int id) {
		Doc d = doc(id);
		return d == null || d.pages.isEmpty() ? 0 : d.pages.get(d.page)[0];
	}

	public float getPageHeight(int id) {
		Doc d = doc(id);
		return d == null || d.pages.isEmpty() ? 0 : d.pages.get(d.page)[1];
	}

	/** The licence check of the engine: this stand-in holds no licence scheme and refuses every licence. */
	public int verifyLic(String serial, String lic) {
		return -1;
	}

	public int login(int id, String user, int mode, String pwd) {
		Doc d = doc(id);
		if (d == null) return -1;
		d.user = user == null ? "" : user;
		return 1;
	}

	public int setUserInfoEx(int id, String key, int mode, int dtype, String value) {
		return doc(id) == null ? -1 : 1;
	}

	public int setPenProp(int width, int color) {
		Doc d = doc(objID);
		if (d == null) return -1;
		d.penWidth = width;
		d.penColor = color;
		return 1;
	}

	/** Engine options ("SET_..." keys) or a node's text; ":PROP:NAME:value" sets a node property, "TAG" toggles a check box. */
	public int setValue(int id, String key, String value) {
		Doc d = doc(id);
		if (d == null || key == null) return -1;
		Node n = find(d, key);
		if (n == null) {
			if (!key.startsWith("SET_")) return -1;
			d.values.put(key, value);
			if ("SET_CURRPDF_PAGE".equals(key)) gotoPageNew(Integer.parseInt(value.trim()));
			return 1;
		}
		if (value != null && value.startsWith(":PROP:")) {
			String[] kv = value.substring(6).split(":", 2);
			n.props.put(kv[0], kv.length > 1 ? kv[1] : "");
		} else if ("TAG".equals(value)) {
			n.props.put("index", "1".equals(n.props.get("index")) ? "0" : "1");
		} else {
			n.value = value == null ? "" : value;
		}
		d.saved = false;
		return 1;
	}

	public int setValueEx(int id, String name, int type, int pos, String value) {
		Node n = find(doc(id), name);
		if (n == null) return -1;
		n.props.put("EX" + type, value);
		doc(id).saved = false;
		return 1;
	}

	public String getValue(int id, String key) {
		Doc d = doc(id);
		String v = d == null ? null : d.values.get(key);
		return v == null ? "" : v;
	}

	/** Node properties by infoType: 2 text, 3 index, 6/7/8/9 w/h/x/y, 12 type, 20 page, 21 owner, 25/50/51 flags, 27 time, 54 media path. */
	public String getValueEx(int id, String name, int infoType, String user, int index, String extra) {
		Node n = find(doc(id), name);
		if (n == null) return ERR;
		switch (infoType) {
			case 2: return n.value;
			case 3: return n.props.containsKey("index") ? n.props.get("index") : "0";
			case 6: return String.valueOf(n.w);
			case 7: return String.valueOf(n.h);
			case 8: return String.valueOf(n.x);
			case 9: return String.valueOf(n.y);
			case 12: return n.attach != null ? "4" : "10";
			case 20: return String.valueOf(n.page);
			case 21: return n.owner;
			case 22: return "";
			case 27: return n.time;
			case 50: return isCover(n) ? "4096" : "0";
			case 54: return n.attachPath;
			default: return "0";
		}
	}

	private static boolean isCover(Node n) {
		return n.type == 3 || "1".equals(n.props.get("ZHEDANGMODE"));
	}

	public int insertNote(int id, String name, int type, int page, int x, int y, int w, int h) {
		Doc d = doc(id);
		if (d == null || name == null || name.isEmpty() || d.nodes.containsKey(name) || page < 0 || page >= d.pages.size()) return -1;
		Node n = new Node();
		n.name = name;
		n.type = type;
		n.page = page;
		n.x = x;
		n.y = y;
		n.w = w;
		n.h = h;
		n.owner = d.user;
		n.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		d.nodes.put(name, n);
		d.saved = false;
		return 1;
	}

	public int insertPicture(int id, String picName, int page, int x, int y, int scale) {
		return insertNote(id, picName, 2, page, x, y, 5000 * scale / 100, 5000 * scale / 100);
	}

	public int insertPictureArea(int id, String picName, int page, int x, int y, int scale, String color) {
		int ret = insertNote(id, picName, 2, page, x, y, 5000 * scale / 100, 5000 * scale / 100);
		if (ret == 1) find(doc(id), picName).props.put("BACKCOLOR", color);
		return ret;
	}

	public int insertEmbFile(int id, String name, String path, int subIndex, int pos, int style) {
		Node n = find(doc(id), name);
		byte[] data = read(path);
		if (n == null || data == null) return -1;
		n.attach = data;
		n.attachPath = path;
		return 1;
	}

	public byte[] getAttachDataByName(int id, String name) {
		Node n = find(doc(id), name);
		return n == null ? null : n.attach;
	}

	public int delNode(int id, String name) {
		Doc d = doc(id);
		Node n = find(d, name);
		if (n == null) return -1;
		d.nodes.remove(n.name);
		d.saved = false;
		return 1;
	}

	/** Moves a node to screen point (l, t); with r and b non-zero it also resizes it to (r, b). */
	public int setNotePos(int id, String name, int l, int t, int r, int b) {
		Doc d = doc(id);
		Node n = find(d, name);
		if (n == null) return -1;
		n.x = (int) d.toPageX(l);
		n.y = (int) d.toPageY(t);
		if (r != 0 || b != 0) {
			n.w = (int) d.toPageX(r) - n.x;
			n.h = (int) d.toPageY(b) - n.y;
		}
		d.saved = false;
		return 1;
	}

	public int setNotePosEx(int id, String name, int l, int t, int r, int b, int mode) {
		return setNotePos(id, name, l, t, r, b);
	}

	/** Node at a screen point: "name;type;0;page;left;top;right;bottom" (screen coordinates), or an error code. */
	public String hitTest(int id, int x, int y) {
		Doc d = doc(id);
		if (d == null) return ERR;
		List<Node> list = new ArrayList<Node>(d.nodes.values());
		for (int i = list.size() - 1; i >= 0; i--) {
			Node n = list.get(i);
			if (n.page != d.page) continue;
			int l = (int) d.toScreenX(n.x), t = (int) d.toScreenY(n.y);
			int r = (int) d.toScreenX(n.x + n.w), b = (int) d.toScreenY(n.y + n.h);
			if (x >= l && x <= r && y >= t && y <= b)
				return n.name + ";" + getValueEx(id, n.name, 12, "", 0, "") + ";0;" + n.page + ";" + l + ";" + t + ";" + r + ";" + b;
		}
		return ERR;
	}

	public int getNoteNum(int id, int page, int flag) {
		Doc d = doc(id);
		if (d == null) return 0;
		int c = 0;
		if (flag == 1) {
			for (Stroke s : d.strokes) if (page < 0 || s.page == page) c++;
		} else {
			for (Node n : d.nodes.values()) if (page < 0 || n.page == page) c++;
		}
		return c;
	}

	public String getNoteByIndex(int id, int index, int flag) {
		Doc d = doc(id);
		if (d == null || index < 0 || index >= d.nodes.size()) return ERR;
		return new ArrayList<String>(d.nodes.keySet()).get(index);
	}

	/** Next node of a user (all users when user is empty) after prev; "" at the end. */
	public String getNextNote(int id, String user, int flag, String prev) {
		Doc d = doc(id);
		if (d == null) return "";
		boolean after = prev == null || prev.isEmpty();
		for (Node n : d.nodes.values()) {
			if (after && (user == null || user.isEmpty() || user.equals(n.owner))) return n.name;
			if (n.name.equals(prev)) after = true;
		}
		return "";
	}

	public String getNextUser(int id, String prev, int flag) {
		Doc d = doc(id);
		if (d == null) return "";
		Set<String> users = new LinkedHashSet<String>();
		for (Node n : d.nodes.values()) users.add(n.owner);
		boolean after = prev == null || prev.isEmpty();
		for (String u : users) {
			if (after) return u;
			if (u.equals(prev)) after = true;
		}
		return "";
	}

	/** Pen event at a screen point: 0 down, 2 move, 1 up. Returns the screen rect touched. */
	public int[] drawPen(int id, int action, float x, float y, int pressure) {
		Doc d = doc(id);
		if (d == null || d.pages.isEmpty()) return null;
		if (action == 0 || d.pen == null) {
			d.pen = new Stroke();
			d.pen.page = d.page;
			d.pen.width = d.penWidth;
			d.pen.color = d.penColor;
		}
		float[] last = d.pen.pts.isEmpty() ? null : d.pen.pts.get(d.pen.pts.size() - 1);
		d.pen.pts.add(new float[] {d.toPageX(x), d.toPageY(y)});
		if (action == 1) {
			d.strokes.add(d.pen);
			d.pen = null;
			d.saved = false;
		}
		float lx = last == null ? x : d.toScreenX(last[0]), ly = last == null ? y : d.toScreenY(last[1]);
		int m = d.penWidth + 1;
		return new int[] {(int) Math.min(lx, x) - m, (int) Math.min(ly, y) - m, (int) Math.max(lx, x) + m, (int) Math.max(ly, y) + m};
	}

	public int undo(int id) {
		Doc d = doc(id);
		if (d == null || d.strokes.isEmpty()) return 0;
		d.strokes.remove(d.strokes.size() - 1);
		return 1;
	}

	public int undoAll(int id) {
		Doc d = doc(id);
		if (d == null) return 0;
		d.strokes.clear();
		d.pen = null;
		return 1;
	}

	public int setAndroidPageInfo(int id, float sx, float sy, int srcX, int srcY, int w, int h) {
		return setAndroidPageInfoEx(id, sx, sy, srcX, srcY, w, h, 0, 0);
	}

	public int setAndroidPageInfoEx(int id, float sx, float sy, int srcX, int srcY, int w, int h, int dx, int dy) {
		Doc d = doc(id);
		if (d == null) return -1;
		d.sx = sx;
		d.sy = sy;
		d.srcX = srcX;
		d.srcY = srcY;
		d.w = w;
		d.h = h;
		d.dx = dx;
		d.dy = dy;
		return 1;
	}

	public int attachPageBmp(Bitmap bmp, int id) {
		Doc d = doc(id);
		if (d == null) return -1;
		d.bmp = bmp;
		return 1;
	}

	public int detachPageBmp(Bitmap bmp, int id) {
		Doc d = doc(id);
		if (d == null) return -1;
		if (d.bmp == bmp) d.bmp = null;
		return 1;
	}

	public int prepareDraftPage(int id, int page) {
		Doc d = doc(id);
		if (d == null) return -1;
		if (page < 0) d.prepared.clear();
		else if (page < d.pages.size()) d.prepared.add(page);
		return 1;
	}

	public int getDraftPageState(int id, int page) {
		Doc d = doc(id);
		return d != null && d.prepared.contains(page) ? 1 : 0;
	}

	public int cancelDrawPage(int id) {
		return 0;
	}

	/** Draws the current page into the attached bitmap: a blank page (cleared when SET_DRAWPAGE_CLEARBK is "1") and its nodes and strokes. */
	public int drawAndroidPage(int id) {
		Doc d = doc(id);
		if (d == null || d.bmp == null || d.bmp.isRecycled() || !d.bmp.isMutable()) return -1;
		d.dx = 0;
		d.dy = 0;
		if ("1".equals(d.values.get("SET_DRAWPAGE_CLEARBK"))) d.bmp.eraseColor(Color.TRANSPARENT);
		else d.bmp.eraseColor(Color.WHITE);
		drawLayer(d);
		return 1;
	}

	/** Draws the nodes and strokes of the current page into the attached bitmap at screen point (x, y). */
	public int drawDraftPageEx(int id, int x, int y) {
		Doc d = doc(id);
		if (d == null) return -1;
		d.dx = x;
		d.dy = y;
		if (d.bmp == null || d.bmp.isRecycled() || !d.bmp.isMutable()) return 0;
		drawLayer(d);
		return 1;
	}

	private static void drawLayer(Doc d) {
		Canvas c = new Canvas(d.bmp);
		c.save();
		c.clipRect(d.dx, d.dy, d.dx + d.w, d.dy + d.h);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (Node n : d.nodes.values()) {
			if (n.page != d.page) continue;
			float l = d.toScreenX(n.x), t = d.toScreenY(n.y), r = d.toScreenX(n.x + n.w), b = d.toScreenY(n.y + n.h);
			String back = n.props.get("BACKCOLOR");
			if (isCover(n)) {
				p.setStyle(Paint.Style.FILL);
				p.setColor(back != null && back.matches("\\d+") ? 0xFF000000 | Integer.parseInt(back) : Color.LTGRAY);
				c.drawRect(l, t, r, b, p);
			}
			if (!n.value.isEmpty()) {
				p.setStyle(Paint.Style.FILL);
				p.setColor(Color.BLACK);
				p.setTextSize(Math.max(12f, (b - t) / 3f));
				c.drawText(n.value, l + 2, t + p.getTextSize(), p);
			}
		}
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		List<Stroke> all = new ArrayList<Stroke>(d.strokes);
		if (d.pen != null) all.add(d.pen);
		for (Stroke s : all) {
			if (s.page != d.page || s.pts.isEmpty()) continue;
			Path path = new Path();
			path.moveTo(d.toScreenX(s.pts.get(0)[0]), d.toScreenY(s.pts.get(0)[1]));
			for (float[] pt : s.pts) path.lineTo(d.toScreenX(pt[0]), d.toScreenY(pt[1]));
			p.setColor(Color.rgb(Color.blue(s.color), Color.green(s.color), Color.red(s.color)));
			p.setStrokeWidth(s.width);
			c.drawPath(path, p);
		}
		c.restore();
	}

	/** All nodes and strokes as JSON (pasteNodes reads it back), or an error code when there are none. */
	public String copyNodes(int id) {
		return copyNodesEx(id, -1, "");
	}

	/** Nodes of one page (-1 all), or the one node named, with the strokes when no name is given. */
	public String copyNodesEx(int id, int page, String name) {
		Doc d = doc(id);
		if (d == null) return ERR;
		JSONArray a = new JSONArray();
		try {
			for (Node n : d.nodes.values()) {
				if ((page >= 0 && n.page != page) || (name != null && !name.isEmpty() && n != find(d, name))) continue;
				JSONObject o = new JSONObject().put("name", n.name).put("type", n.type).put("page", n.page).put("x", n.x)
						.put("y", n.y).put("w", n.w).put("h", n.h).put("value", n.value).put("owner", n.owner)
						.put("time", n.time).put("props", new JSONObject(n.props));
				a.put(o);
			}
			for (Stroke s : d.strokes) {
				if ((page >= 0 && s.page != page) || (name != null && !name.isEmpty())) continue;
				JSONArray pts = new JSONArray();
				for (float[] pt : s.pts) pts.put((int) pt[0]).put((int) pt[1]);
				a.put(new JSONObject().put("stroke", pts).put("page", s.page).put("width", s.width).put("color", s.color));
			}
		} catch (JSONException e) {
			return ERR;
		}
		return a.length() == 0 ? ERR : a.toString();
	}

	public int pasteNodes(int id, String nodes) {
		Doc d = doc(id);
		return d == null ? -1 : paste(d, nodes, -1);
	}

	public int pasteNodesEx(int id, String nodes, int page, int mode, int w, int h, int fileSize) {
		Doc d = doc(id);
		return d == null ? -1 : paste(d, nodes, page);
	}

	/** Moving another user's nodes into an area is not kept by this stand-in. */
	public int pasteNodesToArea(int id, String user, String area) {
		return -1;
	}

	private static int paste(Doc d, String nodes, int page) {
		try {
			JSONArray a = new JSONArray(nodes);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				if (o.has("stroke")) {
					Stroke s = new Stroke();
					s.page = page >= 0 ? page : o.getInt("page");
					s.width = o.getInt("width");
					s.color = o.getInt("color");
					JSONArray pts = o.getJSONArray("stroke");
					for (int j = 0; j + 1 < pts.length(); j += 2) s.pts.add(new float[] {pts.getInt(j), pts.getInt(j + 1)});
					d.strokes.add(s);
					continue;
				}
				Node n = new Node();
				n.name = o.getString("name");
				n.type = o.getInt("type");
				n.page = page >= 0 ? page : o.getInt("page");
				n.x = o.getInt("x");
				n.y = o.getInt("y");
				n.w = o.getInt("w");
				n.h = o.getInt("h");
				n.value = o.optString("value");
				n.owner = o.optString("owner");
				n.time = o.optString("time");
				JSONObject props = o.optJSONObject("props");
				for (Iterator<String> k = props == null ? null : props.keys(); k != null && k.hasNext(); ) {
					String key = k.next();
					n.props.put(key, props.getString(key));
				}
				d.nodes.put(n.name, n);
			}
		} catch (JSONException e) {
			return -1;
		}
		return 1;
	}

	/** The document as PDF bytes: the opened file (or blank pages) with the nodes and strokes kept after it. */
	public byte[] getData(int id) {
		Doc d = doc(id);
		if (d == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] body = d.src != null ? d.src : blankPdf(d.pages);
		out.write(body, 0, body.length);
		String nodes = copyNodes(id);
		if (!nodes.startsWith("errorcode")) {
			byte[] tail = (NODES_MARK + Base64.encodeToString(nodes.getBytes(StandardCharsets.UTF_8)) + "\n").getBytes(StandardCharsets.ISO_8859_1);
			out.write(tail, 0, tail.length);
		}
		return out.toByteArray();
	}

	public byte[] getAIPData(int id) {
		return getData(id);
	}

	private static byte[] blankPdf(List<float[]> pages) {
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) kids.append(3 + i).append(" 0 R ");
		List<String> objs = new ArrayList<String>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		for (float[] p : pages) objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + (int) p[0] + " " + (int) p[1] + "] >>");
		for (int i = 0; i < objs.size(); i++) {
			offsets.add(sb.length());
			sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets) sb.append(String.format(Locale.US, "%010d 00000 n \n", o));
		sb.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Writes the document to path ("" = the file it was opened from; a document opened from memory stays in memory). */
	public int saveFile(int id, String path) {
		Doc d = doc(id);
		if (d == null) return -1;
		String target = path == null || path.isEmpty() ? d.path : path;
		if (!target.isEmpty()) {
			try {
				File f = new File(target);
				if (f.getParentFile() != null) f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				try {
					out.write(getData(id));
				} finally {
					out.close();
				}
			} catch (IOException e) {
				return -1;
			}
		}
		d.saved = true;
		return 1;
	}

	public int saveFileEx(int id, String path, int flag) {
		return saveFile(id, path);
	}

	public int isSaved(int id) {
		Doc d = doc(id);
		return d != null && d.saved ? 1 : 0;
	}

	/** This stand-in extracts no page text. */
	public String findText(int id, String text, int startPage, int endPage, int number, int alert) {
		return "";
	}

	public String findTextEx(int id, String text, int startPage, int endPage, int number, int alert, int newPage) {
		return "";
	}

	// Seals and signatures need the vendor engine: this stand-in places none and holds none.

	public int setSealMode(int id, int mode) {
		return doc(id) == null ? -1 : 1;
	}

	public int setSealBmpData(int id, String data, int zoom) {
		return -1;
	}

	public int addSeal(int id, String pos, String key, String extra) {
		return -1;
	}

	public int addSealNew(int x, int y, int page, String sealPath, String pfxPath, String pfxPwd, String reason, int mode) {
		return -1;
	}

	public String getNextSeal(int id, String prev) {
		return "";
	}

	public String getSealInfo(int id, String seal, int type) {
		return ERR;
	}

	public byte[] getSealP7(int id, String seal) {
		return null;
	}

	public byte[] getSealSignOriData(int id, String seal) {
		return null;
	}

	public byte[] getSealSignSHAData(int id, String seal) {
		return null;
	}

	public byte[] getSignSHAData(int id) {
		return null;
	}

	public int getSignPos(int id) {
		return -1;
	}
}
