/*
 * Stand-in for the sites that the app reads, which can't be reached here: the library site
 * (notice board, book search, record pages), the two reading-room seat servers and the co-op's
 * dining menu. Not part of the app.
 *
 * It listens on 127.0.0.1 as an HTTP proxy: point the app at it with Java's standard setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so that the app's own URLs stay as they are.
 * It answers by the request's path alone, rendering each page from the plain-text data files in
 * the data folder, read anew at every request, in the shape that the app's parsers read.
 *
 * Run from the project's root: java stubs/LibraryServer.java [port] [data folder]
 * (defaults: 18080 and stubs). It prints one line "listening on 127.0.0.1:PORT" once it serves.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LibraryServer {
	static final Charset EUC_KR = Charset.forName("EUC-KR");
	static final String NOTICE_VIEW = "GBUserController.jsp?act=GBViewAction&bbsTypeId=5&bbsId=4&menuid=310000000286&guestBookId=";
	static Path data;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		data = Path.of(args.length > 1 ? args[1] : "stubs");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", LibraryServer::handle);
		server.start();
		System.out.println("listening on 127.0.0.1:" + port);
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String page = null;
		Charset charset = EUC_KR;
		if (path.endsWith("/bbs/GBUserController.jsp")) {
			page = "GBViewAction".equals(param(query, "act")) ? notice(param(query, "guestBookId")) : notices();
		} else if (path.endsWith("/BriefResultListController.jsp")) {
			page = search(param(query, "searchType"), URLDecoder.decode(param(query, "displayQuery"), EUC_KR));
		} else if (path.endsWith("/DetailResultController.jsp")) {
			page = record(param(query, "controlNo"));
		} else if (path.equals("/domian5.asp") || path.equals("/domian.asp")) {
			page = seats(path.equals("/domian5.asp"));
			charset = StandardCharsets.UTF_8;
		} else if (path.equals("/dining/menu.php")) {
			page = menu();
		}
		byte[] body = (page != null ? page : "<html><body>Not Found</body></html>\n").getBytes(charset);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=" + charset.name());
		exchange.sendResponseHeaders(page != null ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The raw value of name in a query string, or "" when it is not there. */
	static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return "";
	}

	/** A data file's rows, split on tabs; blank lines and lines starting with # are skipped. */
	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	static String head(String title, String charset) {
		return "<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + charset + "\">\n"
			+ "<title>" + title + "</title>\n</head>\n<body>\n";
	}

	// notices.txt: number, author, date, views, title, body. The list shows the ten newest.
	static String notices() throws IOException {
		List<String[]> notices = rows("notices.txt");
		notices.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
		StringBuilder page = new StringBuilder(head("공지사항", "euc-kr")).append("<table>\n");
		for (String[] n : notices.subList(0, Math.min(10, notices.size()))) {
			page.append("<tr>\n")
				.append("<td  class='list_hor'>").append(n[0]).append("</td>\n")
				.append("<td class='list_sub' align='left'>\n")
				.append("<a href='").append(NOTICE_VIEW).append(n[0]).append("'>\n")
				.append("<img src='/images/bbs/icon_notice.gif' alt=''>\n")
				.append("</a>\n")
				.append("</td>\n")
				// The title line: 11 characters of markup, then the title to the line's end.
				.append("<td nowrap>").append(n[4].replace("(", "&#40;").replace(")", "&#41;")).append('\n')
				.append("</td>\n")
				.append("<td  class='list_hor'>").append(n[1]).append("</td>\n")
				.append("<td  class='list_hor'>").append(n[2]).append("</td>\n")
				.append("<td  class='list_hor'>").append(n[3]).append("</td>\n")
				.append("</tr>\n");
		}
		return page.append("</table>\n</body>\n</html>\n").toString();
	}

	static String notice(String number) throws IOException {
		for (String[] n : rows("notices.txt")) {
			if (n[0].equals(number)) {
				return head(n[4], "euc-kr") + "<h2>" + n[4] + "</h2>\n<p>" + n[1] + " | " + n[2] + " | " + n[3]
					+ "</p>\n<div>" + n[5] + "</div>\n</body>\n</html>\n";
			}
		}
		return null;
	}

	// books.txt: control number (12 characters), title, author, publisher, year.
	// FRNT finds the titles that start with the text, EXCT the title that is exactly the text.
	static String search(String type, String text) throws IOException {
		StringBuilder page = new StringBuilder(head("검색 결과", "euc-kr"));
		// The result list starts after 637 lines of page header.
		for (int i = page.toString().split("\n").length; i < 637; i++) {
			page.append("<!-- -->\n");
		}
		for (String[] b : rows("books.txt")) {
			if (type.equals("FRNT") ? b[1].startsWith(text) : type.equals("EXCT") && b[1].equals(text)) {
				page.append("<input type=checkbox name=controlNo style=\"display:none\" value=\"").append(b[0]).append("\">\n")
					.append("<td class=title><FONT COLOR='#000066'>").append(b[1])
					.append("</FONT><br><span>저자:</span>").append(b[2]).append("<br>\n")
					.append(b[3]).append("<br>\n")
					.append(b[4]).append("<br>\n");
			}
		}
		return page.append("</body>\n</html>\n").toString();
	}

	static String record(String controlNo) throws IOException {
		for (String[] b : rows("books.txt")) {
			if (b[0].equals(controlNo)) {
				return head(b[1], "euc-kr") + "<h2>" + b[1] + "</h2>\n<table>\n<tr><th>저자</th><td>" + b[2]
					+ "</td></tr>\n<tr><th>출판사</th><td>" + b[3] + "</td></tr>\n<tr><th>발행년</th><td>" + b[4]
					+ "</td></tr>\n<tr><th>제어번호</th><td>" + b[0] + "</td></tr>\n</table>\n</body>\n</html>\n";
			}
		}
		return null;
	}

	// seats.txt: room, total, used, in the app's row order. The first four rooms stand on the
	// first server's page, the others on the second's.
	static String seats(boolean first) throws IOException {
		List<String[]> rooms = rows("seats.txt");
		StringBuilder page = new StringBuilder("<html><body><table>\n");
		for (String[] r : first ? rooms.subList(0, 4) : rooms.subList(4, rooms.size())) {
			page.append("<tr><td>").append(r[0]).append("</td><td><FONT SIZE=-1>&nbsp;").append(r[1])
				.append("</FONT></td><td><FONT SIZE=-1>&nbsp;").append(r[2]).append("</FONT></td></tr>\n");
		}
		return page.append("</table></body></html>\n").toString();
	}

	// menu.txt: restaurant, dish, price; a dish "-" is an empty slot. Restaurants come in the
	// order of their first row, slots in file order; a last section header ends the menu.
	static String menu() throws IOException {
		Map<String, List<String[]>> sections = new LinkedHashMap<>();
		for (String[] m : rows("menu.txt")) {
			sections.computeIfAbsent(m[0], k -> new ArrayList<>()).add(m);
		}
		sections.put("안내", List.of());
		StringBuilder page = new StringBuilder(head("오늘의 식단", "euc-kr"));
		for (Map.Entry<String, List<String[]>> section : sections.entrySet()) {
			page.append("<table>\n<tr>\n")
				.append("  <td valign=\"bottom\" style=\"padding:0 0 3px 0;\"><img src=\"/dining/images/title_restaurant.gif\" alt=\"")
				.append(section.getKey()).append("\" width=\"200\" height=\"30\" border=\"0\"></td>\n")
				.append("</tr>\n</table>\n");
			for (String[] slot : section.getValue()) {
				page.append("        <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n<tr>\n");
				if (slot[1].equals("-")) {
					page.append("\t<td class=\"menu\"></td>\n");
				} else {
					page.append("\t<td class=\"menu\">").append(slot[1]).append("</td>\n</tr>\n<tr>\n")
						.append("\t<td class=\"price\">(").append(slot[2]).append(")</td>\n");
				}
				page.append("</tr>\n</table>\n");
			}
		}
		return page.append("</body>\n</html>\n").toString();
	}
}
