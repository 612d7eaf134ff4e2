/*
 * Runs App end to end against a local HTTP server that answers with canned JSON, and checks what
 * App prints. Before each test, the server starts on a free port, its address goes into the
 * server.url property, and System.out is swapped for a buffer. stop restores all three afterwards.
 */
package mideTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class AppTest {

	/**
	 * Each key is the request path, a space, then the raw request body. Requests with no matching
	 * key get {}.
	 */
	static final Map<String, String> ANSWERS = Map.of(
			"/services/PlayersAgentsRemoteService/findAllValidByChallengePublicId [\"platinum-rift\"]",
			"{\"success\":[{\"playerName\":\"Ana\",\"candidateId\":11},{\"playerName\":\"Bob\",\"candidateId\":12},{\"playerName\":\"Cy\",\"candidateId\":13}]}",
			"/services/gamesPlayersRankingRemoteService/findAllByUserId [\"12\"]",
			"{\"success\":[{\"nbPlayers\":2,\"position\":0,\"done\":true},{\"nbPlayers\":2,\"position\":1,\"done\":true},"
					+ "{\"nbPlayers\":2,\"position\":0,\"done\":true},{\"nbPlayers\":3,\"position\":2,\"done\":true},"
					+ "{\"nbPlayers\":4,\"position\":0,\"done\":false},{\"nbPlayers\":5,\"position\":0,\"done\":true}]}");

	HttpServer server;
	PrintStream stdout = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for server.url below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = ANSWERS.getOrDefault(exchange.getRequestURI().getPath() + " " + body, "{}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort());
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	@After
	public void stop() {
		System.setOut(stdout);
		server.stop(0);
		System.clearProperty("server.url");
	}

	String run(String name) {
		App.main(new String[] { name });
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void printsReportOfNamedPlayer() {
		String report = run("Bob");
		// Bob has candidate id 12. His finished two-player games give positions 0, 1, 0 and his
		// three-player game gives 2. The unfinished four-player game and the five-player game are
		// left out, so the total is 4.
		assertTrue(report, report.contains("DUELS\n[0, 1, 0]\nTRUELS\n[2]\nQUADRUELS\n[]\ntotal combats = 4\nclassement = 2/3\n"));
		// Two of Bob's three duels are at position 0, so 2/3 prints as 66 %, truncated rather than
		// rounded.
		assertTrue(report, report.contains("DUELS STATS\n1er = 2/3 -> 66 %\n2ème = 1/3 -> 33 %\n"));
		assertTrue(report, report.contains("3ème = 1/1 -> 100 %\nQUADRUELS STATS\n1er = 0/0 -> 0 %\n"));
		assertTrue(report, report.endsWith("4ème = 0/0 -> 0 %\n"));
	}

	@Test
	public void unknownNameExits() {
		assertTrue(run("Zed").endsWith("no player found - exiting\n"));
	}

	@Test
	public void silentServerExits() {
		// Stopping the server first makes the request fail, so the error line is the only output.
		server.stop(0);
		assertEquals("error connection - exiting\n", run("Bob"));
	}
}
