/*
 * A console stock-trading game. It reads command-line flags, then plays rounds until the player
 * declines another. Each round builds three random companies with prices in cents. It then
 * alternates between prompting the player once per stock and applying random price changes, until
 * cash reaches twice the starting amount. All money is held as int cents. One shared Random,
 * reseedable by --seed, drives the names, prices and changes, and one shared Scanner reads all
 * input, so main must create it before playGame runs.
 */
import java.text.MessageFormat;
import java.util.Random;
import java.util.Scanner;

public class Main {
  static final int VERSION = 1;
  static final String DESCRIPTION = "Double your investment.";

  @FunctionalInterface
  interface ArgumentHandler {
    void act(String string);
  }

  static class Argument {
    public String longName;
    public String shortName;
    public String parameter;
    public String description;
    public ArgumentHandler handler;

    public Argument(String longName, String shortName, String parameter, String description, ArgumentHandler handler) {
      this.longName = longName;
      this.shortName = shortName;
      this.parameter = parameter;
      this.description = description;
      this.handler = handler;
    }
  }

  /**
   * Help prints this same table, so a new entry appears in help automatically. A handler gets the
   * token after its flag, or "" when the flag takes no parameter.
   */
  static Argument[] arguments = {
    new Argument("--help", "-h",
                 "",
                 "Displays command help and exits.",
                 (string) -> {
                   System.out.println(DESCRIPTION);
                   for(Argument argument : Main.arguments) {
                     if(argument.parameter.isEmpty()) {
                       System.out.println(argument.longName +
                                          ", " +
                                          argument.shortName +
                                          "\n\t" +
                                          argument.description);
                     }
                     else {
                       System.out.println(argument.longName +
                                          " " +
                                          argument.parameter +
                                          ", " +
                                          argument.shortName +
                                          " " +
                                          argument.parameter +
                                          "\n\t" +
                                          argument.description);
                     }
                   }
                   System.exit(0);
                 }),
    new Argument("--version", "-v",
                 "",
                 "Displays the version number and exits.",
                 (string) -> {
                   System.out.println("Version " + VERSION);
                   System.exit(0);
                 }),
    new Argument("--seed", "-s",
                 "string",
                 "Specifies a word to use as the random number string.",
                 (string) -> {
                   // The same word gives the same hash, and so the same companies, starting prices
                   // and price moves.
                   Main.rng.setSeed(string.hashCode());
                 }),
  };
  /**
   * Declared after arguments, but the lambdas only read it when main calls them, after static
   * initialization has finished.
   */
  static Random rng = new Random();
  static Scanner scanner;

  public static void main(String[] args) {
    scanner = new Scanner(System.in);

    for(int i = 0; i < args.length; i++) {
      // Flags are matched case-insensitively, so "-H" works, while the value passed to a handler
      // is taken from args unchanged.
      String arg = args[i].toLowerCase();

      for(Argument argument : arguments) {
        // Help and version exit the process, so any flags after them are never handled.
        if(arg.equals(argument.shortName) || arg.equals(argument.longName)) {
          if(argument.parameter.isEmpty()) {
            argument.handler.act("");
          }
          else {
            // A parameter flag given as the last token ends the program with status 1.
            if(i + 1 == args.length) {
              System.err.println(MessageFormat.format("Missing {0} argument for {1}\n", argument.parameter, arg));
              System.exit(1);
            }
            argument.handler.act(args[i + 1]);
          }
        }
      }
    }

    // Each true return from playGame starts a fresh round with new companies and fresh cash.
    while(playGame()) { }
  }

  public static boolean playGame() {
    System.out.println("You have $10k to invest in the stock market. How long\n" +
                       "will it take to double your investment? Good luck!\n\n" +
                       "Use POSITIVE numbers to buy stocks and NEGATIVE numbers\n" +
                       "to sell them. There is a small 1% fee on each transaction.\n");

    String[] stocks = new String[3];
    String[] stockInitials = new String[stocks.length];
    int[] stockPrices = new int[stocks.length];
    int[] priceChanges = new int[stocks.length];

    initializeCompanies(stocks, stockInitials, stockPrices);

    int[] stockHoldings = new int[stocks.length];
    // 100 * 100 * 100 is 1,000,000 cents, the $10,000 announced above.
    int money = (100 * 100 * 100);

    System.out.println("                           Stock  Initials  Price/share");
    for(int i = 0; i < stocks.length; i++) {
      System.out.println(String.format("%1$32s    %2$3s     $%3$.2f",
                                       stocks[i],
                                       stockInitials[i],
                                       (float)stockPrices[i] / 100));
    }

    // The player trades before the first price update. The loop tests cash only, so stock holdings
    // never count toward the 2,000,000-cent goal.
    for(money = prompt(stockInitials, stockPrices, stockHoldings, money);
        money < (100 * 100 * 100) * 2;
        money = prompt(stockInitials, stockPrices, stockHoldings, money)) {
      updatePrices(stockPrices, priceChanges);
      displayHoldings(stockInitials, stockPrices, stockHoldings, priceChanges);
    }
    System.out.println("You doubled your investment! Play again? (y/n)");
    // Any answer beginning with "y" or "Y" replays.
    return scanner.nextLine().toLowerCase().startsWith("y");
  }

  static float average(int[] a) {
    // sum already returns dollars, so [100, 250] gives 3.50 / 2 = 1.75. An empty array gives 0.0f
    // / 0, which is NaN.
    return sum(a) / a.length;
  }

  static float sum(int[] a) {
    int s = 0;

    for(int i = 0; i < a.length; i++) {
      s += a[i];
    }
    // Converts the cent total to dollars.
    return s / 100.0f;
  }

  /**
   * s holds share counts and p holds cent prices, paired by index.
   */
  static float valuate(int[] s, int[] p) {
    int value = 0;

    for(int i = 0; i < s.length; i++) {
      value += (s[i] * p[i]);
    }
    // Shares times cents per share, returned as dollars.
    return value / 100.0f;
  }

  /**
   * The arrays are parallel by index: initials, cent prices, share counts and the last change in
   * cents, each shown in dollars.
   */
  static void displayHoldings(String[] n, int[] p, int[] s, int[] c) {
    System.out.println("Stock  Price/share   Change  Holdings  Value");

    for(int i = 0; i < n.length; i++) {
      System.out.println(String.format(" %1$s    $%2$10.2f  %3$+6.2f  %4$8s  $%5$.2f",
                                       n[i],
                                       p[i] / 100.0f,
                                       c[i] / 100.0f,
                                       s[i],
                                       (p[i] * s[i]) / 100.0f));
    }
  }

  /**
   * Visits each stock in order and repeats until the input is accepted. Holdings in s change in
   * place, and the updated cash in cents is returned.
   */
  static int prompt(String[] n, int[] p, int[] s, int m) {
    float stockAssets = valuate(s, p);

    System.out.println(String.format("Your stock assets: $%1$.2f\tYour total assets: $%2$.2f",
                                     stockAssets,
                                     stockAssets + m / 100.0f));
    for(int i = 0; i < n.length; i++) {
      while(true) {
        // The count leaves out the fee and rounds down: 5,000 cents at 1,200 per share gives 4.
        // A price of 0 is counted as 1 cent, so the count is then the cash in cents.
        int affordable = m / Math.max(p[i], 1);

        System.out.println(MessageFormat.format("\nStock transaction for {0} (have {1}, can afford {2}): ", n[i], s[i], affordable));

        String input = scanner.nextLine();
        int amount;

        try {
          amount = Integer.parseInt(input);

          // A negative amount sells shares and is accepted up to the number held.
          if(amount < 0 && -amount > s[i]) {
            System.out.println("You can't sell more than you have.");
          }
          else if(amount > 0 && (long)amount * p[i] > m) {
            System.out.println("You don't have enough money for that…");
          }
          else {
            s[i] += amount;
            // Buying 3 at 1,050 cents removes 3,150 cents plus a fee of 31, since integer division
            // rounds down. Selling 2, entered as -2, adds 2,100 and removes a fee of 21.
            m -= (amount * p[i]);
            // 1% transaction fee
            m -= Math.abs(amount * p[i]) / 100;
            break;
          }
        }
        catch(Exception e) {
          // A non-numeric entry makes parseInt throw, and the same stock is asked again.
          System.out.println("That doesn't seem to be a whole number. Try again.");
        }
      }
    }
    return m;
  }

  static void updatePrices(int[] p, int[] c) {
    for(int i = 0; i < p.length; i++) {
      // The raw change lies in -500..599 cents but is clamped to no less than -p. A price of 300
      // drawn at -450 changes by -300 and becomes 0.
      c[i] = Math.max(-500 + rng.nextInt(1100), -p[i]);
      p[i] += c[i];
      p[i] = Math.max(p[i], 0);
    }
  }

  /**
   * One name word and the letter it adds to the initials.
   */
  static class Pair {
    public String full;
    public String initial;
    public Pair(String full, String initial) {
      this.full = full;
      this.initial = initial;
    }
  }

  /**
   * Fills parallel arrays with names, initials and prices. After shuffling, company a takes entry
   * a of each list, so no two companies share a word from the same list, and n.length must not
   * exceed 7. Prices fall between 9,000 and 10,999 cents.
   */
  static void initializeCompanies(String[] n, String[] i, int[] p) {
    Pair[] first = {
      new Pair("Aardvark", "A"),
      new Pair("Bat", "B"),
      new Pair("Chimp", "C"),
      new Pair("Dalmation", "D"),
      new Pair("Elephant", "E"),
      new Pair("Flamingo", "F"),
      new Pair("Otter", "O"),
    };

    Pair[] second = {
      new Pair("Cases", "C"),
      new Pair("Digital", "D"),
      new Pair("Express", "E"),
      new Pair("Instant", "I"),
      new Pair("Mail", "M"),
      new Pair("Snap", "S"),
      new Pair("Survey", "S"),
    };

    Pair[] third = {
      new Pair("Consulting", "C"),
      new Pair("Cooperative", "O"),
      new Pair("Incorporated", "I"),
      new Pair("International", "W"),
      new Pair("Limited", "L"),
      new Pair("Partners", "P"),
      new Pair("Technologies", "T"),
    };

    shuffle(first);
    shuffle(second);
    shuffle(third);

    for(int a = 0; a < n.length; a++) {
      n[a] = first[a].full + " " + second[a].full + " " + third[a].full;
      i[a] = first[a].initial + second[a].initial + third[a].initial;
      p[a] = 9000 + rng.nextInt(2000);
    }
  }

  /**
   * Fisher–Yates shuffle in place using the shared rng. Each index i swaps with a random index
   * from 0 to i.
   */
  static void shuffle(Pair[] a) {
    for(int i = a.length - 1; i > 0; i--) {
      int r = rng.nextInt(i + 1);
      Pair t = a[r];

      a[r] = a[i];
      a[i] = t;
    }
  }
}
