/*
 * Holds the user interface texts as constants; interface fields are implicitly public, static and
 * final, so classes such as GraphCanvas implement this interface to use the names without
 * qualifying them. Labels, titles, prompts and messages for drinks, settings, registration and the
 * graph options all live here. Because each value is a compile-time constant, the compiler copies
 * it into every class that uses it, and equal constants share a single String object.
 */
package weltetia;

/**
 * The simple Czech UI strings.
 */
interface UiStrings {

	/**
	 * Concatenated into versionLabel, so both are constant expressions.
	 */
	String version = "1.2";
	String okLabel = "Ok";
	String backLabel = "Zpět";
	String yesLabel = "Ano";
	String noLabel = "Ne";
	String menuLabel = "Volby";
	String exitLabel = "Konec";
	String errorTitle = "Chyba";
	String questionTitle = "Otázka";
	String infoTitle = "Informace";
	String confirmTitle = "Potvrzení";
	String addDrinkLabel = "Přidat nápoj";
	String editLabel = "Editovat";
	String graphLabel = "Graf";

	String settingsLabel = "Nastavení";
	String deleteTableLabel = "Smazat tabulku";
	String drinkDataLabel = "Data nápojů";
	String registerLabel = "Registrovat";
	String infoMenuLabel = "Informace";
	String changeLabel = "Změnit";
	String deleteLabel = "Smazat";
	String deleteAllLabel = "Smazat vše";
	String startHourLabel = "Poč. hodina";
	String weightLabel = "Hmotnost";
	String genderLabel = "Pohlaví";
	String metabolismLabel = "Metabolismus";
	String uiLabel = "Uživ. rozhraní";

	/**
	 * Has the same text as addDrinkLabel; as interned constants both refer to one String object,
	 * so a reference comparison cannot tell them apart.
	 */
	String addDrinkCommand = "Přidat nápoj";
	String editDrinkLabel = "Editovat nápoj";
	String deleteDrinkLabel = "Smazat nápoj";
	/**
	 * Same text as deleteAllLabel, so it is the same interned String object.
	 */
	String deleteAllCommand = "Smazat vše";
	String implicitSettingsLabel = "Impl. nastavení";

	/**
	 * GraphCanvas shows one of the two trace labels depending on whether tracing is on, and
	 * matches the chosen entry by reference against these constants.
	 */
	String traceOnLabel = "Trasovaní zap.";
	String traceOffLabel = "Trasování vyp.";
	/**
	 * GraphCanvas offers the zoom labels only while the zoom factor can still change, and matches
	 * them by reference in the same way as the trace labels.
	 */
	String zoomInLabel = "Zvětšit";
	String zoomOutLabel = "Zmenšit";

	String confirmExitMessage = "Opravdu skončit?";
	String countLabel = "Počet";
	String valueTooSmallMessage = "Hodnota musí být větčí než 1.";
	String startHourSetMessage = "Poč. hodina nastavena.";
	String hourRangeMessage = "Hodnota musí být 0 - 23.";
	String weightChangedMessage = "Hmotnost změněna.";
	String weightInvalidMessage = "Hmotnost musí být kladné číslo.";
	String genderChangedMessage = "Nastavení pohlaví změněno.";
	String metabolismChangedMessage = "Rychlost metabolismu změněna.";
	String askStartHourMessage = "Nastavit počáteční hodinu na aktuální?";
	String drinkTableDeletedMessage = "Tabulka nápojů smazána.";
	String drinkDataDeletedMessage = "Data nápojů smazána.";
	String allDrinksDeletedMessage = "Všechny nápoje smazány.";
	String implicitDataLoadedMessage = "Implicitní data načtena.";
	String confirmClearMessage = "Opravdu vymazat?";
	String volumeLabel = "Obsah v ml";
	String valuePositiveMessage = "Hodnota musí být kladné číslo.";
	String drinkExistsMessage = "Nápoj je už definován.";
	String alcoholPromilleLabel = "Promile alkoholu";
	String valueRangeMessage = "Hodnota musí být 1-1000.";
	String selectDrinkLabel = "Vybrat nápoj";
	String databaseEmptyMessage = "Databáze je prázdná.";
	String confirmDeleteMessage = "Opravdu smazat?";
	String startHourPrompt = "Poč. hodina:";
	String weightPrompt = "Hmotnost v kg:";
	String genderPrompt = "Pohlaví:";
	String maleLabel = "muž";
	String femaleLabel = "žena";
	String metabolismRateLabel = "Rychlost metabolismu";
	String slowerLabel = "pomalejší";
	String normalRateLabel = "normální";
	String fasterLabel = "rychlejší";
	String uiPrompt = "Uživ. rozhraní:";
	String largeFontsLabel = "velké fonty";
	String expertModeLabel = "expert mód";
	String confirmDeleteAllMessage = "Opravdu smazat všechny záznamy?";
	String confirmLoadImplicitMessage = "Opravdu načíst implic. data?";
	String drinkNamePrompt = "Jméno nápoje:";
	String drinkDatabaseTitle = "Databáze nápojů";
	/**
	 * Title of the graph options list built by GraphCanvas.commandAction.
	 */
	String graphOptionsTitle = "Možnosti grafu";
	String demoNotSupportedMessage = "Demo verze tuto funkci nepodporuje.";
	String appName = "WelteTia";
	/**
	 * Combines constants only, so the compiler joins it into a single constant string.
	 */
	String versionLabel = "verze " + UiStrings.version;
	String contactEmail = "info@weltetia.example";
	String demoSuffix = " DEMO";
	String appCodePrompt = "Kód aplikace: ";
	String registrationNumberLabel = "Registrační číslo";
	String registrationSuccessMessage = "Aplikace je úspěšně zaregistrována.";

	/**
	 * A single message built from adjacent literals joined with +; the \n sequences break it into
	 * lines when shown.
	 */
	String aboutInfoMessage = "Nejnovějsí informace o programu lze nalézt na "
			+ "http://www.weltetia.example. V případě jakýchkoli připomínek napište mail "
			+ "na info@weltetia.example.\nUpozornění: výsledky vypočtené aplikací jsou "
			+ "založeny na teoretických základech a mohou se lišit od skutečnosti. "
			+ "Nelze na ně tedy 100% spoléhat.";

	String registrationInfoMessage = "Registrací programu získáte možnost přidávat "
			+ "a upravovat nápoje v databázi.\nAplikaci lze zaregistrovat na "
			+ "serveru www.mojelogo.cz, kam zadáte níže uvedený kód aplikace a "
			+ "následně obdržíte registrační kód.";
}
