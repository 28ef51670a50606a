/*
 * Tests Main in two ways: options that end the program run it as a separate JVM and check its exit
 * status and streams, while the prompt, game and price code is called directly. For direct calls,
 * each test sets the static Main.scanner to scripted input, and Main.rng where randomness matters,
 * before calling. Output from direct calls goes to a per-test buffer that replaces System.out and
 * is restored afterwards.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.Scanner;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MainTest {
  /**
   * Kept so restoreOutput can put the real console back; without it, later tests would keep
   * printing into an old buffer.
   */
  PrintStream stdout = System.out;
  /**
   * JUnit Jupiter makes a new test instance for each test method by default, so each test starts
   * with an empty buffer.
   */
  ByteArrayOutputStream out = new ByteArrayOutputStream();

  @BeforeEach
  void captureOutput() {
    // Autoflush makes each println reach the buffer before the test reads it.
    System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
  }

  @AfterEach
  void restoreOutput() {
    System.setOut(stdout);
  }

  // Runs the compiled program in a JVM of its own, since its options end in System.exit.
  // Returns the exit status, then stdout, then stderr.
  static String[] run(String... args) throws IOException, InterruptedException {
    String[] command = new String[args.length + 4];
    command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    command[1] = "-cp";
    // A relative path, resolved against the working directory the tests run in.
    command[2] = "target/classes";
    command[3] = "Main";
    System.arraycopy(args, 0, command, 4, args.length);
    Process process = new ProcessBuilder(command).start();
    // Closing the child's stdin makes any read see end of input instead of waiting.
    process.getOutputStream().close();
    String stdout = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    String stderr = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
    // waitFor runs only after both streams are fully read, and the status is turned into a string
    // to compare with "0" or "1".
    return new String[] { String.valueOf(process.waitFor()), stdout, stderr };
  }

  // The opening table: the lines between its heading and the first prompt.
  static String openingTable(String word) throws IOException, InterruptedException {
    String stdout = run("--seed", word)[1];
    // The end marker is excluded, so the result holds the heading and the rows up to the first
    // prompt.
    return stdout.substring(stdout.indexOf("Price/share"), stdout.indexOf("Your stock assets"));
  }

  @Test
  void helpListsEveryOptionInAnyCase() throws Exception {
    // Each check runs for both the long and the short form.
    for(String option : new String[] { "--help", "-H" }) {
      String[] result = run(option);
      assertEquals("0", result[0]);
      assertTrue(result[1].startsWith("Double your investment."));
      // The message names the entry that is missing from the help text.
      for(Main.Argument argument : Main.arguments) {
        assertTrue(result[1].contains(argument.longName), argument.longName);
        assertTrue(result[1].contains(argument.shortName), argument.shortName);
        assertTrue(result[1].contains(argument.description), argument.description);
      }
    }
  }

  @Test
  void versionPrintsTheNumber() throws Exception {
    for(String option : new String[] { "--version", "-v" }) {
      String[] result = run(option);
      assertEquals("0", result[0]);
      // strip removes the trailing line break.
      assertEquals("Version 1", result[1].strip());
    }
  }

  @Test
  void seedRepeatsTheOpeningTable() throws Exception {
    String table = openingTable("abc");
    // split drops trailing empty strings, so this counts the heading line and the lines after it.
    assertEquals(4, table.split("\n").length);
    assertEquals(table, openingTable("abc"));
    assertNotEquals(table, openingTable("xyz"));

    // Without a value after it, --seed must fail with status 1 and report on stderr.
    String[] missing = run("--seed");
    assertEquals("1", missing[0]);
    assertTrue(missing[2].contains("Missing string argument for --seed"));
  }

  @Test
  void promptRefusesBadEntriesThenTrades() {
    // 3,000,000 shares at 1,000 cents would overflow an int; the third stock's price has fallen to 0.
    Main.scanner = new Scanner("x\n-1\n3000000\n11\n5\n-2\n0\n");
    int[] holdings = { 0, 3, 0 };
    int cash = Main.prompt(new String[] { "AAA", "BBB", "CCC" }, new int[] { 1000, 2000, 0 }, holdings, 10000);

    String printed = out.toString(StandardCharsets.UTF_8);
    assertTrue(printed.contains("That doesn't seem to be a whole number. Try again."));
    assertTrue(printed.contains("You can't sell more than you have."));
    assertTrue(printed.contains("You don't have enough money for that…"));
    // prompt updates the holdings array in place.
    assertArrayEquals(new int[] { 5, 1, 0 }, holdings);
    // 10,000 - 5,000 - 50 fee + 4,000 - 40 fee
    assertEquals(8910, cash);
  }

  @Test
  void fullPurchaseLeavesCashBelowZeroAndPlayGoesOn() {
    // 10 shares at 1,000 cost the whole 10,000, and the 1% fee of 100 takes cash to -100.
    Main.scanner = new Scanner("10\n0\n");
    int[] holdings = { 0, 0 };
    int cash = Main.prompt(new String[] { "AAA", "BBB" }, new int[] { 1000, 3000 }, holdings, 10000);

    assertTrue(out.toString(StandardCharsets.UTF_8).contains("can afford 10"));
    assertArrayEquals(new int[] { 10, 0 }, holdings);
    assertEquals(-100, cash);
  }

  // With the word abc: buy the 103 shares of CSI that can be afforded, hold 71 rounds, then sell.
  static String winningGame(String answer) {
    return "103\n0\n0\n" + "0\n0\n0\n".repeat(71) + "-103\n0\n0\n" + answer + "\n";
  }

  @Test
  void wonGameAsksToPlayAgain() {
    // Reseeding gives both games the same prices the script was built for.
    Main.rng.setSeed("abc".hashCode());
    Main.scanner = new Scanner(winningGame("y"));
    assertTrue(Main.playGame());
    assertTrue(out.toString(StandardCharsets.UTF_8).contains("Play again? (y/n)"));

    Main.rng.setSeed("abc".hashCode());
    Main.scanner = new Scanner(winningGame("n"));
    assertFalse(Main.playGame());
  }

  @Test
  void pricesStayAtOrAboveZeroAndChangesMatchTheMove() {
    Main.rng = new Random(1);
    // A price of 0 checks that a stock already at zero never goes negative.
    int[] prices = { 0, 100, 300, 10000 };
    int[] changes = new int[prices.length];

    for(int round = 0; round < 50; round++) {
      int[] before = prices.clone();
      Main.updatePrices(prices, changes);
      for(int i = 0; i < prices.length; i++) {
        assertTrue(prices[i] >= 0);
        // The reported change must equal the real move, even when the price stops at zero.
        assertEquals(prices[i] - before[i], changes[i]);
      }
    }
  }
}
