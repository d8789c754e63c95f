/*
 * Shows a drink log as a full-screen table of 48 time slots, starting at midlet.startHour, and
 * drives every menu and form reached from it. Each row lists the drinks logged for that slot, or,
 * while '*' is held, the computed level for that row. Key presses move the cursor and scroll
 * offset through scrollBy, and softkeys or shortcut keys open menus. Every List, Form and TextBox
 * built here uses this object as its CommandListener, so commandAction picks its branch from
 * screenState, which showScreen sets each time it puts a screen on the display. Logged entries in
 * midlet.consumed and catalog drinks in midlet.drinks are edited in place, and paint redraws the
 * whole table from them.
 */
package weltetia;

import com.nokia.mid.ui.FullCanvas;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A single canvas that is both the table view and the command handler for all the secondary
 * screens; run() only serves the timed splash.
 */
class MeterCanvas
    extends FullCanvas
    implements Runnable,CommandListener, UiStrings {

    /**
     * Loaded on the first splash paint and then cached in logoImage.
     */
    private static final String imagePath = "/bac.png";  //logo pro uvodni okno

    /**
     * PAD_SMALL offsets drink text inside a cell and pads the splash box; PAD_LARGE is both the
     * right margin kept free of drink text and the minimum free height below the table needed
     * before the scroll arrows are drawn.
     */
    static final int
        PAD_SMALL = 2,   // mezery mezi popiskami
        PAD_MEDIUM = 2,
        PAD_LARGE = 4;


    private WelteTiaMIDlet midlet; //hlavni trida


    /**
     * Together with cursorRow it gives the absolute row currentHour() = scrollOffset + cursorRow;
     * scrollBy keeps it within 0..48 - visibleRows.
     */
    private int scrollOffset;   //cislo hodiny, ktera je na zacatku platna
    /**
     * Kept within 0..visibleRows-1, so the highlighted row is always on screen.
     */
    private int cursorRow;   //logicky radek, ne pixelovy
    private int rowHeight;   //vetsinou vyska fontu + vzdalenost mezi jednotlivymi radky
    /**
     * Number of whole rows that fit in getListHeight(); computeLayout sets it and the paging keys
     * and scrollBy clamp against it.
     */
    private int visibleRows;
    /**
     * Width of the text "00:00" in the table font plus 4 px; the drink text and the highlighted
     * cell are placed relative to it.
     */
    private int timeColumnWidth;

    private boolean showPromille;  //true = zobrazuje promile misto napoju
    private boolean showSplash;    //true = zobrazuje se obrazovka s logem a obsahem
    private Image logoImage;

    
    /**
     * Each constant names the screen on display; commandAction reads the command's meaning from
     * this value, not from the Displayable it is passed.
     */
    private static final int STATE_MAIN_SCREEN = 0;

    private static final int STATE_MENU_LIST = 1;
    private static final int STATE_CONFIRM_EXIT = 2;
    private static final int STATE_ADD_DRINK_LIST = 3;
    private static final int STATE_ADD_DRINK_AMOUNT = 4;
    private static final int STATE_EDIT_DRINK_LIST = 5;
    private static final int STATE_EDIT_DRINK_ACTION = 6;
    private static final int STATE_EDIT_DRINK_AMOUNT = 7;
    private static final int STATE_GRAPH = 8;
    private static final int STATE_SETTINGS_LIST = 9;
    private static final int STATE_SETTINGS_HOUR = 10;
    private static final int STATE_SETTINGS_WEIGHT = 11;
    private static final int STATE_SETTINGS_SEX = 12;
    private static final int STATE_SETTINGS_METABOLISM = 13;
    private static final int STATE_SETTINGS_UI = 14;
    private static final int STATE_CLEAR_TABLE_CONFIRM = 15;
    private static final int STATE_CLEAR_TABLE_DONE = 16;
    private static final int STATE_DRINK_DB_LIST = 17;
    private static final int STATE_DRINK_PICK = 18;
    private static final int STATE_DELETE_DRINK_CONFIRM = 19;
    private static final int STATE_DELETE_ALL_CONFIRM = 20;
    private static final int STATE_DEFAULT_DATA_CONFIRM = 21;
    private static final int STATE_DRINK_NAME_INPUT = 22;
    private static final int STATE_DRINK_VOLUME_INPUT = 23;
    private static final int STATE_DRINK_ABV_INPUT = 24;
    private static final int STATE_REGISTER_FORM = 25;
    private static final int STATE_INFO_FORM = 26;

    /**
     * Only showScreen changes this, and only for a state of 0 or more.
     */
    private int screenState = STATE_MAIN_SCREEN; 
    
    /**
     * Set by the constructor, so it refers to the most recently built canvas.
     */
    static MeterCanvas instance;

    private List menuList;
    private List addDrinkList;
    /**
     * Entry being added: built when a catalog drink is picked and stored into midlet.consumed once
     * a valid count is entered.
     */
    private Drink pendingDrink;
    private TextBox amountBox;
    
    private List editList;
    /**
     * How many consumed entries share the current row when editing opens; more than one adds the
     * "Smazat vše" action.
     */
    private int drinkCountAtHour;
    private List editActionList;
    private TextBox editAmountBox;
    /**
     * Consumed entry the edit actions apply to; it stays null on the multi-entry path until
     * handleEditAction finds it by label.
     */
    private Drink selectedDrink;

    private Form registerForm;
    private TextField registrationField;
    
    GraphCanvas graphView;

    private List settingsList;
    private TextBox hourBox;
    private TextBox weightBox;
    private Form sexForm;
    private ChoiceGroup sexChoice;
    private Form uiForm;
    private ChoiceGroup uiChoice;
    private Form metabolismForm;
    private ChoiceGroup metabolismChoice;

    private List drinkDbList;
    /**
     * editingDrink is the working object the name, volume and permille screens write into;
     * originalDrink is the catalog entry being edited, or null when adding.
     */
    private Drink editingDrink;
    private Drink originalDrink;
    /**
     * addingNew decides whether the final step appends editingDrink or copies it into
     * originalDrink; deleteMode decides what a pick from drinkSelectList does.
     */
    private boolean addingNew;
    private boolean deleteMode;
    private TextBox nameBox;
    private TextBox volumeBox;
    private TextBox abvBox;
    private List drinkSelectList;
    
    /**
     * Takes midlet from WelteTiaMIDlet.instance, so the midlet must exist before this canvas;
     * computeLayout then needs its fonts.
     */
    MeterCanvas() {

        instance = this;
        
        this.graphView= new GraphCanvas();
        
        this.midlet = WelteTiaMIDlet.instance;

        computeLayout();
    }

    /**
     * Shows the splash and starts a new thread that hides it about two seconds later; any key
     * press hides it sooner.
     */
    void showSplash() {
        showSplash = true;
        repaint();
        new Thread(this).start();
    }

    /**
     * Runs on the thread started by showSplash(); it hides the splash after the delay.
     */
    public void run() {
        try {
            Thread.sleep(2000);
            // If the sleep is interrupted, the splash stays up until a key press clears it.
            showSplash = false;
            repaint();
        }
        catch (InterruptedException ex){}
    }

    //metoda, ktera zajistuje scrollovani kresleneho okna pomoci kurzor UP a DOWN
   protected void keyPressed(int keyCode) {

       // Any key hides the splash, even one ignored below.
       showSplash = false;
       // Keys act only while the table itself is the active screen.
       if (screenState != STATE_MAIN_SCREEN)
           return;

       switch (keyCode) {
           case FullCanvas.KEY_SOFTKEY3:
           case FullCanvas.KEY_SOFTKEY2:
               // The softkeys are decoded here and fed to commandAction with the midlet's
               // commands, so its main-screen branch handles both paths.
               commandAction(WelteTiaMIDlet.exitCommand, this);
               return;
           case FullCanvas.KEY_SOFTKEY1:
               commandAction(WelteTiaMIDlet.optionsCommand, this);
               return;
           case FullCanvas.KEY_SEND:
               showGraph();
               break;
           case '0':
               // Moves to absolute row 0 by scrolling back by the current absolute row.
               scrollBy(-scrollOffset -cursorRow);
               break;
           case '1':
               // Holding '1' shows the splash; keyReleased hides it again.
               this.showSplash = true;
               repaint();
               break;
           case '2':
               // Pages up by a full screen while the cursor keeps its row. Example: offset 12 with
               // 10 visible rows gives offset 2; from offset 5 it falls back to scrollBy(-10),
               // which clamps offset and cursor at 0.
               if (scrollOffset -visibleRows>=0) {
                   scrollOffset -= visibleRows;
                   repaint();
               } else {
                   scrollBy(-visibleRows);
               }
               break;
           case '8':
               // Pages down by a screen if the new offset stays within 48 - visibleRows. Example:
               // offset 30, 10 rows, cursor 3: 40 > 38, so scrollBy(10) sets offset 38 and cursor
               // min(9, 3 + 2) = 5.
               if (scrollOffset +visibleRows<=48 -visibleRows) {
                   scrollOffset += visibleRows;
                   repaint();
               } else {
                   scrollBy(visibleRows);
               }
               break;
           case '9':
               // Moves to absolute row 47, the last slot, because the delta is 47 minus the
               // current absolute row.
               scrollBy(48 -scrollOffset -cursorRow -1);
               break;
           case '#':
               // Scrolls to the slot of the current time, counted from startHour with wrap past
               // 47. Example: startHour 36, current row 0, now slot 4: end becomes 52 and the
               // delta is 52 - 36 = 16, so the cursor lands on row 16.
               int start = midlet.startHour +currentHour();
               int end = WelteTiaMIDlet.timeToSlot(new Date(),false);
               if (midlet.startHour>end)
                   end += 48;
               scrollBy(end -start);
               break;
           case '*':
               // Levels are recomputed on each press so the values shown while '*' is held match
               // the current log.
               showPromille = true;
               midlet.computeLevels();
               repaint();
               break;
       }

       // This runs after the digit switch, so on devices that map digit keys to game actions a
       // digit can also trigger LEFT, RIGHT or FIRE.
       int gameAction = getGameAction(keyCode);
       switch (gameAction) {
           case Canvas.LEFT:
               // Editing opens only when the current row has at least one entry, which
               // openMenuItem("Editovat") depends on.
               if (hasDrinkAtHour())
                   openMenuItem("Editovat");
               break;
           case Canvas.RIGHT:
               openMenuItem("Přidat nápoj");
               break;
           case Canvas.FIRE:
               showGraph();
               break;
       }

       // The cursor keys give negative codes; digit keys that map to UP or DOWN are stopped here
       // so '2' and '8' only page.
       if (keyCode>0)  //kody kurzoru jsou zaporne
           return;
       switch (gameAction)
       {
           case Canvas.UP:
               scrollBy(-1);
               break;
           case Canvas.DOWN:
               scrollBy(1);
               break;
       }
   }

   /**
    * Only UP and DOWN auto-repeat, through keyPressed, so holding them scrolls row by row.
    */
   protected void keyRepeated(int keyCode) {
   
       int gameAction = getGameAction(keyCode);
       switch (gameAction)
       {
           case Canvas.UP:
           case Canvas.DOWN:
               keyPressed(keyCode);
               break;
       }
   }


   /**
    * Ends the hold-to-show modes started in keyPressed for '*' and '1'.
    */
   protected void keyReleased(int keyCode) {
       switch (keyCode) {
       case '*':
           showPromille = false;
           repaint();
           break;
       case '1':
           this.showSplash = false;
           repaint();
           break;
       }
   }
   
   //metoda zajistujici reakce softkeys
   public void commandAction(Command c, Displayable d)   {
   
       // Each branch handles only the commands its screen offers; a command that no branch tests
       // leaves the display unchanged.
       switch (screenState) {
       
           case STATE_MAIN_SCREEN:
           
               //PRESHLI JSME DO ROZBALOVACIHO MENU
               if (c==WelteTiaMIDlet.optionsCommand) {
                   // The menu is rebuilt on each opening, so its entries follow the current row
                   // and the registration state; selections are later matched by label, not index.
                   Vector listVector= new Vector(10);
                   listVector.addElement("Přidat nápoj");
                   if (hasDrinkAtHour())
                   
                       listVector.addElement("Editovat");
                   
                   listVector.addElement("Graf");
                   listVector.addElement("Nastavení");
                   listVector.addElement("Smazat tabulku");
                   listVector.addElement("Data nápojů");
                   
                   // -123 = zaregistrovana verze
                   if (midlet.registrationKey!=-123 && midlet.registrationAllowed)
                   
                       listVector.addElement("Registrovat");
                   
                   listVector.addElement("Informace");
                   
                   String[] listStrings= new String[listVector.size()];
                   for (int i=0; i<listVector.size(); i++)
                       listStrings[i] = (String)listVector.elementAt(i);
                       
                   // An IMPLICIT list reports a selection as List.SELECT_COMMAND, which the next
                   // branch tests.
                   menuList= new List("Menu", List.IMPLICIT, listStrings, null);
                   
                   menuList.addCommand(WelteTiaMIDlet.backCommand);
                   menuList.setCommandListener(this);
                   showScreen(STATE_MENU_LIST, menuList);
                   
               } else if (c==WelteTiaMIDlet.exitCommand) {
                   showScreen(STATE_CONFIRM_EXIT, createConfirm("Potvrzení", "Opravdu skončit?")); 
               }
               
           break;
       
           case STATE_MENU_LIST:
           
               if (c==List.SELECT_COMMAND)
               
                   openMenuItem(menuList.getString(menuList.getSelectedIndex()));
                   
               else {
                   // Dropping menuList tells the add and edit screens that their Back should
                   // return to the table, not the menu.
                   menuList = null;
                   showScreen(STATE_MAIN_SCREEN, this);
               }
               break;
               
           case STATE_CONFIRM_EXIT:
           
               if (c==WelteTiaMIDlet.okCommand) {
                   midlet.quit();
               } else {
                   menuList = null;
                   showScreen(STATE_MAIN_SCREEN, this);
               }
               break;
               
           case STATE_ADD_DRINK_LIST:
           
               if (c==List.SELECT_COMMAND) {
                   // Takes the catalog drink at the selected index; its usage count goes up even
                   // if the amount is later cancelled.
                   Drink drink = (Drink)midlet.drinks.elementAt(addDrinkList.getSelectedIndex());
                   drink.usage++;
                   // The pending entry is built from drink.copy(), and its count and row are set
                   // on that object, not on the catalog drink.
                   pendingDrink = drink.copy();
                   pendingDrink.count = 1;
                   // hourIndex stores the absolute table row, which drawDrinks and the edit code
                   // compare against.
                   pendingDrink.hourIndex = currentHour();
                   amountBox = createTextBox("Počet", "1", 3, TextField.NUMERIC);
                   showScreen(STATE_ADD_DRINK_AMOUNT, amountBox);
               } else {
                   addDrinkList = null;
                   if (menuList != null)
                       showScreen(STATE_MENU_LIST, menuList);
                   else
                       showScreen(STATE_MAIN_SCREEN, this);
               }   
               break;
               
           case STATE_ADD_DRINK_AMOUNT: 
               if (c==WelteTiaMIDlet.okCommand) {
                   String input = amountBox.getString();
                   // An empty count returns to the drink list; the next pick replaces
                   // pendingDrink.
                   if (input == null || input.length() == 0) {
                       showScreen(STATE_ADD_DRINK_LIST, addDrinkList);
                       break;
                   }
                   try {
                       pendingDrink.count = Integer.parseInt(input);
                       // A count of zero or less takes the same error path as text that is not a
                       // number.
                       if (pendingDrink.count <= 0)
                           throw new NumberFormatException();

                       // Entries with the same row and name are merged by adding counts. Example:
                       // 2 of a drink already at row 5 plus 3 more gives one entry of 5.
                       boolean merged = false;
                       for (int i=0; i<midlet.consumed.size(); i++) {
                           Drink entry = (Drink)midlet.consumed.elementAt(i);
                           if (pendingDrink.hourIndex == entry.hourIndex && entry.name.equals(pendingDrink.name)) {
                               entry.count += pendingDrink.count;
                               merged = true;
                           }
                       }
                       if (!merged)
                           midlet.consumed.addElement(pendingDrink);

                       pendingDrink = null;
                       amountBox = null;
                       addDrinkList = null;
                       showScreen(STATE_MAIN_SCREEN, this);
                   } catch (NumberFormatException nfe) {
                       Alert alert = new Alert("Chyba", "Hodnota musí být větší než 1.", null, AlertType.ERROR);
                       alert.setTimeout(2000);
                       // State -1 keeps the current state, and the alert returns to the count box
                       // so the value can be corrected.
                       showScreen(-1, alert);
                   }
                   break;
               }
               showScreen(STATE_ADD_DRINK_LIST, addDrinkList);
               break;
               
           case STATE_EDIT_DRINK_LIST:

               if (c==List.SELECT_COMMAND) {
                   // The action list is titled with the chosen entry's label, which
                   // handleEditAction later uses to find that entry.
                   editActionList = new List(editList.getString(editList.getSelectedIndex()), List.IMPLICIT,
                       (drinkCountAtHour > 1)
                           ? new String[]{"Změnit", "Smazat", "Smazat vše"}
                           : new String[]{"Změnit", "Smazat"}, null);
                   editActionList.addCommand(WelteTiaMIDlet.backCommand);
                   editActionList.setCommandListener(this);
                   showScreen(STATE_EDIT_DRINK_ACTION, editActionList);
               } else {
                   editList = null;
                   if (menuList != null)
                       showScreen(STATE_MENU_LIST, menuList);
                   else
                       showScreen(STATE_MAIN_SCREEN, this);
               }
               break;

           case STATE_EDIT_DRINK_ACTION:

               if (c==List.SELECT_COMMAND) {
                   handleEditAction(editActionList.getString(editActionList.getSelectedIndex()));
               } else {
                   editActionList = null;
                   selectedDrink = null;
                   // Back goes to the entry list if one was shown, else to the menu if still held,
                   // else to the table.
                   if (editList != null)
                       showScreen(STATE_EDIT_DRINK_LIST, editList);
                   else if (menuList != null)
                       showScreen(STATE_MENU_LIST, menuList);
                   else
                       showScreen(STATE_MAIN_SCREEN, this);
               }
               break;

           case STATE_EDIT_DRINK_AMOUNT:

               if (c==WelteTiaMIDlet.okCommand) {
                   String input = editAmountBox.getString();
                   if (input == null || input.length() == 0) {
                       showScreen(STATE_EDIT_DRINK_ACTION, editActionList);
                       break;
                   }
                   try {
                       int amount = Integer.parseInt(input);
                       if (amount <= 0)
                           throw new NumberFormatException();
                       // Replaces the count rather than adding to it.
                       selectedDrink.count = amount;
                       selectedDrink = null;
                       editAmountBox = null;
                       editActionList = null;
                       editList = null;
                       showScreen(STATE_MAIN_SCREEN, this);
                   } catch (NumberFormatException nfe) {
                       Alert alert = new Alert("Chyba", "Hodnota musí být větší než 1.", null, AlertType.ERROR);
                       alert.setTimeout(2000);
                       showScreen(-1, alert);
                   }
                   break;
               }
               showScreen(STATE_EDIT_DRINK_ACTION, editActionList);
               break;

           case STATE_GRAPH:

               if (c==WelteTiaMIDlet.backCommand) {
                   // Graph tracing is paused before the table takes over the display.
                   graphView.pauseTracing();
                   showScreen(STATE_MAIN_SCREEN, this);
               }
               break;

           case STATE_SETTINGS_LIST:

               if (c==List.SELECT_COMMAND) {
                   handleSettingsItem(settingsList.getString(settingsList.getSelectedIndex()));
               } else {
                   settingsList = null;
                   showScreen(STATE_MENU_LIST, menuList);
               }
               break;

           case STATE_SETTINGS_HOUR:

               if (c==WelteTiaMIDlet.okCommand) {
                   String input = hourBox.getString();
                   if (input == null || input.length() == 0) {
                       showScreen(STATE_SETTINGS_LIST, settingsList);
                       break;
                   }
                   try {
                       int hour = Integer.parseInt(input);
                       // Only whole hours 0..23 are accepted.
                       if (hour < 0 || hour > 23)
                           throw new NumberFormatException();
                       // Stored doubled in slot units. Example: 18 becomes 36, which
                       // handleSettingsItem halves back to 18 for display.
                       midlet.startHour = hour * 2;
                       hourBox = null;
                       Alert done = new Alert("Informace", "Poč. hodina nastavena.", null, AlertType.CONFIRMATION);
                       done.setTimeout(1000);
                       // Resets the view to row 0 so the table starts at the new start slot.
                       scrollBy(-scrollOffset - cursorRow);
                       showScreen(STATE_SETTINGS_LIST, settingsList, done);
                   } catch (NumberFormatException nfe) {
                       Alert alert = new Alert("Chyba", "Hodnota musí být 0 - 23.", null, AlertType.ERROR);
                       alert.setTimeout(2000);
                       showScreen(-1, alert);
                   }
                   break;
               }
               showScreen(STATE_SETTINGS_LIST, settingsList);
               break;

           case STATE_SETTINGS_WEIGHT:

               if (c==WelteTiaMIDlet.okCommand) {
                   String input = weightBox.getString();
                   if (input == null || input.length() == 0) {
                       showScreen(STATE_SETTINGS_LIST, settingsList);
                       break;
                   }
                   try {
                       int weight = Integer.parseInt(input);
                       if (weight <= 0)
                           throw new NumberFormatException();
                       midlet.weightKg = weight;
                       weightBox = null;
                       Alert done = new Alert("Informace", "Hmotnost změněna.", null, AlertType.CONFIRMATION);
                       done.setTimeout(1000);
                       showScreen(STATE_SETTINGS_LIST, settingsList, done);
                   } catch (NumberFormatException nfe) {
                       Alert alert = new Alert("Chyba", "Hmotnost musí být kladné číslo.", null, AlertType.ERROR);
                       alert.setTimeout(2000);
                       showScreen(-1, alert);
                   }
                   break;
               }
               showScreen(STATE_SETTINGS_LIST, settingsList);
               break;

           case STATE_SETTINGS_SEX:

               if (c==WelteTiaMIDlet.okCommand) {
                   // Index 0 is the first choice, "muž".
                   midlet.male = (sexChoice.getSelectedIndex() == 0);
                   sexChoice = null;
                   sexForm = null;
                   Alert done = new Alert("Informace", "Nastavení pohlaví změněno.", null, AlertType.CONFIRMATION);
                   done.setTimeout(1000);
                   showScreen(STATE_SETTINGS_LIST, settingsList, done);
               } else {
                   showScreen(STATE_SETTINGS_LIST, settingsList);
               }
               break;

           case STATE_SETTINGS_METABOLISM:

               if (c==WelteTiaMIDlet.okCommand) {
                   // The three choices map to burnRate 2, 3 and 4; handleSettingsItem subtracts 2
                   // to preselect, so burnRate must stay in 2..4.
                   midlet.burnRate = metabolismChoice.getSelectedIndex() + 2;
                   metabolismChoice = null;
                   metabolismForm = null;
                   Alert done = new Alert("Informace", "Rychlost metabolismu změněna.", null, AlertType.CONFIRMATION);
                   done.setTimeout(1000);
                   showScreen(STATE_SETTINGS_LIST, settingsList, done);
               } else {
                   showScreen(STATE_SETTINGS_LIST, settingsList);
               }
               break;

           case STATE_SETTINGS_UI:

               if (c==WelteTiaMIDlet.okCommand) {
                   // fontMode is stored as an int flag, 1 or 0.
                   midlet.fontMode = uiChoice.isSelected(0) ? 1 : 0;
                   // Expert mode hides the softkey labels and gives their strip to the table,
                   // which changes getListHeight().
                   midlet.expertMode = uiChoice.isSelected(1);
                   // The absolute row is saved before the layout changes, then restored. Example:
                   // row 20 with a new visibleRows of 8 ends with offset 20 and cursor 0.
                   final int hour = currentHour();
                   computeLayout();
                   if (graphView != null) {
                       graphView.computeLayout();
                   }
                   cursorRow = 0;
                   scrollOffset = 0;
                   scrollBy(hour);
                   showScreen(STATE_MAIN_SCREEN, this);
               } else {
                   showScreen(STATE_SETTINGS_LIST, settingsList);
               }
               break;

           case STATE_CLEAR_TABLE_CONFIRM:

               if (c==WelteTiaMIDlet.okCommand) {
                   // Clears every logged entry at once; the catalog is untouched.
                   midlet.consumed.removeAllElements();
                   showScreen(STATE_CLEAR_TABLE_DONE,
                       createTextForm("Otázka", "Nastavit počáteční hodinu na aktuální?"));
               } else {
                   showScreen(STATE_MENU_LIST, menuList);
               }
               break;
           case STATE_CLEAR_TABLE_DONE: {
               // Only Yes moves the start to the current time slot and resets the view; any other
               // command keeps the old start. The confirmation alert follows either way.
               if (c==WelteTiaMIDlet.yesCommand) {
                   midlet.startHour = WelteTiaMIDlet.timeToSlot(new Date(), false);
                   cursorRow = 0;
                   scrollOffset = 0;
               }
               Alert doneAlert = new Alert("Informace", "Tabulka nápojů smazána.", null, AlertType.CONFIRMATION);
               doneAlert.setTimeout(1000);
               showScreen(STATE_MAIN_SCREEN, this, doneAlert);
               break;
           }

           case STATE_DRINK_DB_LIST:

               if (c==List.SELECT_COMMAND) {
                   handleDrinkDbAction(drinkDbList.getString(drinkDbList.getSelectedIndex()));
               } else {
                   drinkDbList = null;
                   showScreen(STATE_MENU_LIST, menuList);
               }
               break;

           case STATE_DRINK_PICK:

               if (c==List.SELECT_COMMAND) {
                   if (deleteMode) {
                       // In delete mode a pick asks for confirmation; otherwise it starts the
                       // name, volume and permille screens on a copy, so the catalog entry changes
                       // only at the last step.
                       Drink target = (Drink)midlet.drinks.elementAt(drinkSelectList.getSelectedIndex());
                       showScreen(STATE_DELETE_DRINK_CONFIRM, createConfirm(target.name, "Opravdu vymazat?"));
                   } else {
                       Drink target = (Drink)midlet.drinks.elementAt(drinkSelectList.getSelectedIndex());
                       originalDrink = target;
                       editingDrink = target.copy();
                       showDrinkNameInput();
                   }
               } else {
                   drinkSelectList = null;
                   showScreen(STATE_DRINK_DB_LIST, drinkDbList);
               }
               break;

           case STATE_DELETE_DRINK_CONFIRM:

               if (c==WelteTiaMIDlet.okCommand) {
                   // The entry is read again from the list's current selection, which the confirm
                   // screen leaves unchanged.
                   Drink target = (Drink)midlet.drinks.elementAt(drinkSelectList.getSelectedIndex());
                   midlet.drinks.removeElement(target);
                   drinkDbList = buildDrinkDbList();
                   // Preselects index 2, "Smazat nápoj", when the rebuilt list has its full set of
                   // entries, ready for another deletion.
                   if (drinkDbList.size() > 2)
                       drinkDbList.setSelectedIndex(2, true);
                   Alert doneAlert = new Alert(target.name, "Data nápojů smazána.", null, AlertType.CONFIRMATION);
                   doneAlert.setTimeout(1000);
                   showScreen(STATE_DRINK_DB_LIST, drinkDbList, doneAlert);
               } else {
                   showScreen(STATE_DRINK_PICK, drinkSelectList);
               }
               break;

           case STATE_DELETE_ALL_CONFIRM:

               if (c==WelteTiaMIDlet.okCommand) {
                   midlet.drinks.removeAllElements();
                   drinkDbList = buildDrinkDbList();
                   Alert doneAlert = new Alert("Informace", "Všechny nápoje smazány.", null, AlertType.CONFIRMATION);
                   doneAlert.setTimeout(1000);
                   showScreen(STATE_DRINK_DB_LIST, drinkDbList, doneAlert);
               } else {
                   showScreen(STATE_DRINK_DB_LIST, drinkDbList);
               }
               break;

           case STATE_DEFAULT_DATA_CONFIRM:

               if (c==WelteTiaMIDlet.okCommand) {
                   // Replaces the catalog with the default data, then rebuilds the list, since an
                   // empty catalog shows a shorter list.
                   midlet.loadDrinkList();
                   Alert doneAlert = new Alert("Informace", "Implicitní data načtena.", null, AlertType.INFO);
                   doneAlert.setTimeout(1000);
                   drinkDbList = buildDrinkDbList();
                   showScreen(STATE_DRINK_DB_LIST, drinkDbList, doneAlert);
               } else {
                   // The list is rebuilt on cancel as well.
                   drinkDbList = buildDrinkDbList();
                   showScreen(STATE_DRINK_DB_LIST, drinkDbList);
               }
               break;

           case STATE_DRINK_NAME_INPUT:

               if (c==WelteTiaMIDlet.okCommand) {
                   String input = nameBox.getString();
                   // Surrounding spaces are removed, so a name of only spaces counts as empty and
                   // cancels the dialog.
                   if (input != null)
                       input = input.trim();
                   if (input == null || input.length() == 0) {
                       nameBox = null;
                       if (addingNew)
                           showScreen(STATE_DRINK_DB_LIST, drinkDbList);
                       else
                           showScreen(STATE_DRINK_PICK, drinkSelectList);
                       break;
                   }
                   boolean duplicate = false;
                   for (int i=0; i<midlet.drinks.size(); i++) {
                       Drink check = (Drink)midlet.drinks.elementAt(i);
                       // originalDrink is skipped so an edited drink can keep its own name; when
                       // adding it is null, so every catalog name is checked.
                       if (check != originalDrink && check.name.equals(input)) {
                           duplicate = true;
                           break;
                       }
                   }
                   if (duplicate) {
                       Alert alert = new Alert("Chyba", "Nápoj je už definován.", null, AlertType.ERROR);
                       alert.setTimeout(2000);
                       showScreen(-1, alert);
                       break;
                   }
                   editingDrink.name = input;
                   volumeBox = createTextBox("Obsah v ml",
                       addingNew ? "" : String.valueOf(editingDrink.volumeMl), 4, TextField.NUMERIC);
                   showScreen(STATE_DRINK_VOLUME_INPUT, volumeBox);
                   break;
               }
               nameBox = null;
               if (addingNew)
                   showScreen(STATE_DRINK_DB_LIST, drinkDbList);
               else
                   showScreen(STATE_DRINK_PICK, drinkSelectList);
               break;

           case STATE_DRINK_VOLUME_INPUT:

               if (c==WelteTiaMIDlet.okCommand) {
                   String input = volumeBox.getString();
                   if (input == null || input.length() == 0) {
                       // An empty entry steps back to the previous dialog; the name box keeps its
                       // text.
                       showScreen(STATE_DRINK_NAME_INPUT, nameBox);
                       break;
                   }
                   try {
                       int volume = Integer.parseInt(input);
                       // Drink.isValidVolume decides the allowed range; a failure takes the same
                       // error path as a bad number.
                       if (!Drink.isValidVolume(volume))
                           throw new NumberFormatException();
                       editingDrink.volumeMl = volume;
                       abvBox = createTextBox("Promile alkoholu",
                           addingNew ? "" : String.valueOf(editingDrink.permille), 4, TextField.NUMERIC);
                       showScreen(STATE_DRINK_ABV_INPUT, abvBox);
                   } catch (NumberFormatException nfe) {
                       Alert alert = new Alert("Chyba", "Hodnota musí být kladné číslo.", null, AlertType.ERROR);
                       alert.setTimeout(2000);
                       showScreen(-1, alert);
                   }
                   break;
               }
               showScreen(STATE_DRINK_NAME_INPUT, nameBox);
               break;

           case STATE_DRINK_ABV_INPUT:

               if (c==WelteTiaMIDlet.okCommand) {
                   String input = abvBox.getString();
                   if (input == null || input.length() == 0) {
                       showScreen(STATE_DRINK_VOLUME_INPUT, volumeBox);
                       break;
                   }
                   try {
                       int abv = Integer.parseInt(input);
                       if (!Drink.isValidPermille(abv))
                           throw new NumberFormatException();
                       editingDrink.permille = abv;

                       // A new drink is appended to the catalog; an edit copies the working
                       // object's values into the catalog entry, so existing references to it see
                       // the change.
                       if (addingNew)
                           midlet.drinks.addElement(editingDrink);
                       else
                           originalDrink.copyFrom(editingDrink);
                       abvBox = null;
                       volumeBox = null;
                       drinkSelectList = null;
                       editingDrink = null;
                       originalDrink = null;
                       // Only an addition rebuilds the list, because the first drink switches it
                       // from two entries to five.
                       if (addingNew)
                           drinkDbList = buildDrinkDbList();
                       showScreen(STATE_DRINK_DB_LIST, drinkDbList);
                   } catch (NumberFormatException nfe) {
                       Alert alert = new Alert("Chyba", "Hodnota musí být 1-1000.", null, AlertType.ERROR);
                       alert.setTimeout(2000);
                       showScreen(-1, alert);
                   }
                   break;
               }
               showScreen(STATE_DRINK_VOLUME_INPUT, volumeBox);
               break;

           case STATE_REGISTER_FORM:

               Alert doneAlertReg = null;

               if (c==WelteTiaMIDlet.okCommand) {
                   // Any OK, even with a wrong or empty number, clears registrationAllowed, so the
                   // menu stops offering registration.
                   midlet.registrationAllowed = false;
                   String input = registrationField.getString();
                   if (input != null && input.length() > 0) {
                       try {
                           int registerNumber = Integer.parseInt(input);
                           // Once checkKey accepts, the key is set to -123, the drink list is
                           // reloaded and the registration is saved.
                           if (midlet.checkKey(registerNumber)) {
                               midlet.registrationKey = -123;
                               midlet.loadDrinkList();
                               midlet.saveRegistration();
                               doneAlertReg = new Alert("Informace",
                                   "Aplikace je úspěšně zaregistrována.", null, AlertType.CONFIRMATION);
                               doneAlertReg.setTimeout(2000);
                           }
                       } catch (NumberFormatException nfe) {
                       }
                   }
               }
               // A null alert makes showScreen switch straight back to the table without a
               // message.
               registerForm = null;
               registrationField = null;
               showScreen(STATE_MAIN_SCREEN, this, doneAlertReg);
               break;

           case STATE_INFO_FORM:

               showScreen(STATE_MAIN_SCREEN, this);
               break;
       }
   }


   /**
    * Shared by the menu and the LEFT and RIGHT shortcuts; item is matched against the same literal
    * labels the menu uses.
    */
   private void openMenuItem(String item) {

       if (item == "Přidat nápoj") {
           // Fills the list in the order getDrinks(false) returns; an empty result shows an alert
           // and stays on the current screen.
           Vector available = midlet.getDrinks(false);
           if (available.size() == 0) {
               Alert alert = new Alert("Informace", "Databáze je prázdná.", null, AlertType.INFO);
               alert.setTimeout(2000);
               showScreen(-1, alert);
           } else {
               addDrinkList = new List("Vybrat nápoj", List.IMPLICIT);
               for (int i=0; i<available.size(); i++) {
                   Drink entry = (Drink)available.elementAt(i);
                   addDrinkList.append(entry.name, null);
               }
               addDrinkList.addCommand(WelteTiaMIDlet.backCommand);
               addDrinkList.setCommandListener(this);
               showScreen(STATE_ADD_DRINK_LIST, addDrinkList);
           }
           return;
       }

       if (item == "Editovat") {
           // Counts the entries at the current row and keeps the last one, for the single-entry
           // path.
           drinkCountAtHour = 0;
           Drink singleDrink = null;
           for (int i=0; i<midlet.consumed.size(); i++) {
               Drink entry = (Drink)midlet.consumed.elementAt(i);
               if (entry.hourIndex == currentHour()) {
                   drinkCountAtHour++;
                   singleDrink = entry;
               }
           }
           if (drinkCountAtHour > 1) {
               // The title spans the current slot to the next, wrapping with % 48. Example:
               // startHour 46 and row 1 give slots 47 and 0.
               editList = new List(WelteTiaMIDlet.formatTime((midlet.startHour + currentHour()) % 48, false) + " - "
                   + WelteTiaMIDlet.formatTime((midlet.startHour + currentHour() + 1) % 48, false), List.IMPLICIT);
               for (int i=0; i<midlet.consumed.size(); i++) {
                   Drink entry = (Drink)midlet.consumed.elementAt(i);
                   if (entry.hourIndex == currentHour())
                       editList.append(entry.label(), null);
               }
               editList.addCommand(WelteTiaMIDlet.backCommand);
               editList.setCommandListener(this);
               showScreen(STATE_EDIT_DRINK_LIST, editList);
           } else {
               // Both callers open editing only when hasDrinkAtHour() is true, so with one
               // matching entry singleDrink is that entry.
               selectedDrink = singleDrink;
               editActionList = new List(selectedDrink.label(), List.IMPLICIT,
                   new String[]{"Změnit", "Smazat"}, null);
               editActionList.addCommand(WelteTiaMIDlet.backCommand);
               editActionList.setCommandListener(this);
               showScreen(STATE_EDIT_DRINK_ACTION, editActionList);
           }
           return;
       }

       if (item == "Graf") {
           showGraph();
           return;
       }

       if (item == "Nastavení") {
           settingsList = new List("Nastavení", List.IMPLICIT,
               new String[]{"Poč. hodina", "Hmotnost", "Pohlaví", "Metabolismus", "Uživ. rozhraní"}, null);
           settingsList.addCommand(WelteTiaMIDlet.backCommand);
           settingsList.setCommandListener(this);
           showScreen(STATE_SETTINGS_LIST, settingsList);
           return;
       }

       if (item == "Data nápojů") {
           drinkDbList = buildDrinkDbList();
           showScreen(STATE_DRINK_DB_LIST, drinkDbList);
           return;
       }

       if (item == "Smazat tabulku") {
           showScreen(STATE_CLEAR_TABLE_CONFIRM, createConfirm("Potvrzení", "Opravdu smazat?"));
           return;
       }

       if (item == "Registrovat") {
           registerForm= new Form("Registrovat");

           String didacticText = "Registrací programu získáte možnost přidávat a upravovat nápoje v databázi.\n"
           + "Aplikaci lze zaregistrovat na serveru www.registrace.example, kam zadáte níže uvedený kód aplikace "
           + "a následně obdržíte registrační kód.";
           if (didacticText != null)
               registerForm.append(didacticText);

           // Shows registrationKey as the application code the user submits.
           registerForm.append(new StringItem("Kód aplikace: ", String.valueOf(midlet.registrationKey)));
           registrationField = new TextField("Registrační číslo", "", 8, TextField.NUMERIC);
           registerForm.append(registrationField);
           registerForm.addCommand(WelteTiaMIDlet.okCommand);
           registerForm.addCommand(WelteTiaMIDlet.backCommand);
           registerForm.setCommandListener(this);
           showScreen(STATE_REGISTER_FORM, registerForm);
           return;
       }

       if (item == "Informace") {
           Form content = new Form("Informace");
           content.append("Nejnovější informace o programu lze nalézt na http://www.program-info.example. "
               + "V případě jakýchkoli připomínek napište mail na info@mail.example.\n"
               + "Upozornění: výsledky vypočtené aplikací jsou založeny na teoretických "
               + "základech a mohou se lišit od skutečnosti. Nelze na ně tedy 100% spoléhat."
           );
           content.addCommand(WelteTiaMIDlet.backCommand);
           content.setCommandListener(this);
           showScreen(STATE_INFO_FORM, content);
           return;
       }
   }

   private void handleEditAction(String action) {
       if (selectedDrink == null) {
           // On the list path selectedDrink is found by matching the selected label against
           // entries at the current row; the first match is used.
           String hourText = editList.getString(editList.getSelectedIndex());
           for (int i=0; i<midlet.consumed.size(); i++) {
               Drink entry = (Drink)midlet.consumed.elementAt(i);
               if (entry.hourIndex == currentHour() && entry.label().equals(hourText)) {
                   selectedDrink = entry;
                   break;
               }
           }
       }
       // Only "Změnit" opens another screen; both delete actions fall through to the cleanup
       // below.
       if (action == "Změnit") {
           editAmountBox = createTextBox("Počet", String.valueOf(selectedDrink.count), 3, TextField.NUMERIC);
           showScreen(STATE_EDIT_DRINK_AMOUNT, editAmountBox);
           return;
       }
       if (action == "Smazat") {
           midlet.consumed.removeElement(selectedDrink);
       } else if (action == "Smazat vše") {
           // The loop variable steps back after each removal because the Vector shifts later
           // elements down one place.
           for (int i=0; i<midlet.consumed.size(); i++) {
               Drink entry = (Drink)midlet.consumed.elementAt(i);
               if (entry.hourIndex == currentHour()) {
                   midlet.consumed.removeElement(entry);
                   i--;
               }
           }
       }
       selectedDrink = null;
       editActionList = null;
       editList = null;
       // menuList is also cleared, so a later shortcut edit or add backs out to the table.
       menuList = null;
       showScreen(STATE_MAIN_SCREEN, this);
   }

   private void handleSettingsItem(String item) {
       if (item == "Poč. hodina") {
           // The stored slot is halved for display. Example: 36 shows as 18.
           hourBox = createTextBox("Poč. hodina:", String.valueOf(midlet.startHour / 2), 2, TextField.NUMERIC);
           showScreen(STATE_SETTINGS_HOUR, hourBox);
       } else if (item == "Hmotnost") {
           weightBox = createTextBox("Hmotnost v kg:", String.valueOf(midlet.weightKg), 3, TextField.NUMERIC);
           showScreen(STATE_SETTINGS_WEIGHT, weightBox);
       } else if (item == "Pohlaví") {
           sexForm = new Form("Nastavení");
           sexChoice = new ChoiceGroup("Pohlaví:", ChoiceGroup.EXCLUSIVE,
               new String[]{"muž", "žena"}, null);
           sexChoice.setSelectedIndex(midlet.male ? 0 : 1, true);
           sexForm.append(sexChoice);
           sexForm.addCommand(WelteTiaMIDlet.okCommand);
           sexForm.addCommand(WelteTiaMIDlet.backCommand);
           sexForm.setCommandListener(this);
           showScreen(STATE_SETTINGS_SEX, sexForm);
       } else if (item == "Metabolismus") {
           metabolismForm = new Form("Rychlost metabolismu");
           metabolismChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE,
               new String[]{"pomalejší", "normální", "rychlejší"}, null);
           metabolismChoice.setSelectedIndex(midlet.burnRate - 2, true);
           metabolismForm.append(metabolismChoice);
           metabolismForm.addCommand(WelteTiaMIDlet.okCommand);
           metabolismForm.addCommand(WelteTiaMIDlet.backCommand);
           metabolismForm.setCommandListener(this);
           showScreen(STATE_SETTINGS_METABOLISM, metabolismForm);
       } else if (item == "Uživ. rozhraní") {
           uiForm= new Form("");
           uiChoice= new ChoiceGroup("Uživ. rozhraní:", ChoiceGroup.MULTIPLE, new String[]{"velké fonty", "expert mód"}, null);
           // Item 0 is the large-font flag and item 1 is expert mode, in the same order
           // commandAction reads them.
           uiChoice.setSelectedIndex(0, midlet.fontMode!=0);
           uiChoice.setSelectedIndex(1, midlet.expertMode);
           uiForm.append(uiChoice);
           uiForm.addCommand(WelteTiaMIDlet.okCommand);
           uiForm.addCommand(WelteTiaMIDlet.backCommand);
           uiForm.setCommandListener(this);
           showScreen(STATE_SETTINGS_UI, uiForm);
       }
   }

   /**
    * Catalog editing is allowed only when registrationKey is -123, the value a successful
    * registration stores.
    */
   private void handleDrinkDbAction(String action) {
       if (midlet.registrationKey != -123) {
           Alert notice = new Alert("Informace", "Demo verze tuto funkci nepodporuje.", null, AlertType.INFO);
           notice.setTimeout(2000);
           showScreen(-1, notice);
           return;
       }
       if (action == "Přidat nápoj") {
           originalDrink = null;
           editingDrink = new Drink();
           editingDrink.name = "";
           // New drinks start with usage 5; getDrinks(false) orders by usage.
           editingDrink.usage = 5;
           addingNew = true;
           deleteMode = false;
           showDrinkNameInput();
       } else if (action == "Editovat nápoj" || action == "Smazat nápoj") {
           // Picks for editing or deleting are listed in the order getDrinks(true) returns.
           Vector all = midlet.getDrinks(true);
           drinkSelectList = new List("Vybrat nápoj", List.IMPLICIT);
           for (int i=0; i<all.size(); i++) {
               Drink entry = (Drink)all.elementAt(i);
               drinkSelectList.append(entry.name, null);
           }
           drinkSelectList.addCommand(WelteTiaMIDlet.backCommand);
           drinkSelectList.setCommandListener(this);
           addingNew = false;
           // The action text alone decides whether the next pick deletes or edits.
           deleteMode = (action == "Smazat nápoj");
           showScreen(STATE_DRINK_PICK, drinkSelectList);
       } else if (action == "Smazat vše") {
           showScreen(STATE_DELETE_ALL_CONFIRM,
               createConfirm("Potvrzení", "Opravdu smazat všechny záznamy?"));
       } else if (action == "Impl. nastavení") {
           showScreen(STATE_DEFAULT_DATA_CONFIRM,
               createConfirm("Potvrzení", "Opravdu načíst implic. data?"));
       }
   }

   private void showDrinkNameInput() {
       nameBox = createTextBox("Jméno nápoje:", editingDrink.name, 25, TextField.ANY);
       showScreen(STATE_DRINK_NAME_INPUT, nameBox);
   }

   /**
    * With an empty catalog only adding and loading defaults are offered, since the other actions
    * need at least one drink.
    */
   private List buildDrinkDbList() {
       int count = midlet.drinks.size();
       List list = new List("Databáze nápojů", List.IMPLICIT,
           (count > 0)
               ? new String[]{"Přidat nápoj", "Editovat nápoj", "Smazat nápoj", "Smazat vše", "Impl. nastavení"}
               : new String[]{"Přidat nápoj", "Impl. nastavení"},
           null);
       list.addCommand(WelteTiaMIDlet.backCommand);
       list.setCommandListener(this);
       return list;
   }

   /**
    * Levels are computed before the graph is shown, and the graph starts at the table's current
    * absolute row.
    */
   private void showGraph() {
       midlet.computeLevels();
       graphView.setStartPosition(currentHour());
       showScreen(STATE_GRAPH, graphView);
   }

   private void showScreen(int state, Displayable displayable) {
       showScreen(state, displayable, null);
   }

   // zaporny stav ponecha aktualni stav obrazovky
   private void showScreen(int state, Displayable displayable, Alert alert) {
       // A negative state leaves screenState as it was, so a bare alert keeps the current handler
       // active.
       if (state >= 0)
           screenState = state;
       // With an alert, MIDP shows it first and then the given displayable.
       if (alert == null)
           Display.getDisplay(midlet).setCurrent(displayable);
       else
           Display.getDisplay(midlet).setCurrent(alert, displayable);
   }

   /**
    * Absolute row index 0..47, the value stored in Drink.hourIndex.
    */
   private int currentHour() {
       return scrollOffset + cursorRow;
   }

   private boolean hasDrinkAtHour() {
       int hour = currentHour();
       for (int i=0; i<midlet.consumed.size(); i++) {
           if (((Drink)midlet.consumed.elementAt(i)).hourIndex == hour)
               return true;
       }
       return false;
   }

   /**
    * A confirmation form with OK and Back; every confirm state here treats OK as yes and anything
    * else as no.
    */
   private Displayable createConfirm(String title, String question) {
       Form form = new Form(title);
       form.append("\n" + question);
       form.addCommand(WelteTiaMIDlet.okCommand);
       form.addCommand(WelteTiaMIDlet.backCommand);
       form.setCommandListener(this);
       return form;
   }

   private Displayable createTextForm(String title, String content) {
       Form form = new Form(title);
       // Texts shorter than 20 characters start on a new line, moving them down a little in the
       // form.
       form.append(content.length() < 20 ? "\n" + content : content);
       form.addCommand(WelteTiaMIDlet.yesCommand);
       form.addCommand(WelteTiaMIDlet.noCommand);
       form.setCommandListener(this);
       return form;
   }

   /**
    * Every text box gets OK and Back and reports to this canvas, so its result returns through
    * commandAction.
    */
   private TextBox createTextBox(String title, String initial, int maxSize, int constraints) {
       TextBox box = new TextBox(title, initial, maxSize, constraints);
       box.addCommand(WelteTiaMIDlet.okCommand);
       box.addCommand(WelteTiaMIDlet.backCommand);
       box.setCommandListener(this);
       return box;
   }

    
    //zakladni metoda, ktera zajistuje vykresleni obrazu
    //je metoda Canvas tridy, je vyvolavana metodou repaint()
    //v metode je vzdy zapotrebi zadat vsechny vykreslovaci prikazy, protoze zadny obraz se
    //neulozi do bufferu a nakresli znovu (pokud je to mozne - nektere platformy automaticky
    //ukladaji obraz do bufferu a vykresluji ho znovu, ale nespolehat!)
    protected void paint(Graphics g) {
        //vymaze cele platno
        g.setColor(WelteTiaMIDlet.backgroundColor);
        // The whole canvas is cleared first, because each paint draws the full table again.
        g.fillRect(0,0, getWidth(), getHeight());
        
        g.setColor(WelteTiaMIDlet.textColor);
        g.setFont(midlet.tableFont());


        // Drawing order matters: the grid comes first, then the text over it, and the splash is
        // painted last so it covers the table.
        drawGrid(g);
        drawHours(g);
        drawDrinks(g);
        drawScrollArrows(g);

        // tlacitka - softkeys
        drawSoftKeyLabels(g);

        //pokud je zapnuto splash screen, vykresli ho
        if (showSplash)
            drawSplash(g);
    }

    /**
     * Example: a font 14 px high gives rowHeight 18, and a list height of 180 fits 10 visible
     * rows.
     */
    private void computeLayout() {
        rowHeight = midlet.tableFont().getHeight() +4;
        visibleRows = getListHeight() / rowHeight;
        timeColumnWidth = midlet.tableFont().stringWidth("00:00") +4;
    }

    private void drawGrid(Graphics g) {
        // vodorovne a svisle cary
        g.setColor(WelteTiaMIDlet.grayColor);
        g.setStrokeStyle(Graphics.DOTTED);
        // visibleRows + 1 dotted lines frame each row above and below.
        for (int i=0; i<=visibleRows; i++)
            g.drawLine(0, i*rowHeight, getWidth(), i*rowHeight);

        g.drawLine(0, 0, 0, visibleRows*rowHeight);
        g.drawLine(timeColumnWidth, 0, timeColumnWidth, visibleRows*rowHeight);
        g.drawLine(getWidth()-1, 0, getWidth()-1, visibleRows*rowHeight);

        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(WelteTiaMIDlet.textColor);
    }

    private void drawHours(Graphics g) {
        // Rows are labelled from the slot under the first visible row.
        int hour = midlet.startHour +scrollOffset;
        for (int i=0; i<visibleRows; i++) {
            // The slot wraps past 47. Example: startHour 46 and offset 0 label the rows 46, 47, 0,
            // 1 and on.
            hour = hour % 48;  //o pulnoci se cas vraci na 0
            // Only the time cell of the cursor row is highlighted, drawn in white on blue, and the
            // text color is restored afterwards.
            if (i==cursorRow) {
                g.setColor(WelteTiaMIDlet.blueColor);
                g.fillRect(0, i*rowHeight, timeColumnWidth, rowHeight);
                g.setColor(WelteTiaMIDlet.whiteColor);
            }
            g.drawString(WelteTiaMIDlet.formatTime(hour++, false), 2, i*rowHeight +2, Graphics.TOP|Graphics.LEFT);
            if (i==cursorRow)
                g.setColor(WelteTiaMIDlet.textColor);
        }
    }

    private void drawDrinks(Graphics g) {
        StringBuffer buffer = new StringBuffer();
        for (int row=0; row<visibleRows; row++) {
            buffer.setLength(0);

            // Drink mode joins the labels of every entry at this row with commas, in log order.
            if (!showPromille) {
                // vytahne z tabulky jednotlive drinky
                for (int i=0; i<midlet.consumed.size(); i++) {
                    Drink drink = (Drink)midlet.consumed.elementAt(i);
                    // drink.hourIndex is a row index relative to startHour, not a clock slot, so it is
                    // compared with scrollOffset + row without adding startHour.
                    if (drink.hourIndex == scrollOffset + row) {
                        if (buffer.length() != 0)
                            buffer.append(',');
                        buffer.append(drink.label());
                    }
                }
            } else {  //zobraz promile
                buffer.append(' ');
                // Level mode indexes midlet.levels by the absolute row, so levels must already
                // hold values for rows up to 47.
                buffer.append(WelteTiaMIDlet.formatValue(midlet.levels[scrollOffset +row], 6, 4, true));
            }

            // Rows with nothing to show draw no text.
            if (buffer.length() > 0) {
                // The text is cut to the width right of the time column, minus PAD_LARGE, so it
                // stays inside the grid.
                String text = WelteTiaMIDlet.truncateToWidth(buffer.toString(), g.getFont(), getWidth()-timeColumnWidth-PAD_LARGE);
                g.drawString(text, timeColumnWidth+PAD_SMALL, row*rowHeight +PAD_SMALL, Graphics.TOP|Graphics.LEFT);
            }
        }
    }

    private void drawScrollArrows(Graphics g) {
        // Arrows are drawn only if at least PAD_LARGE pixels remain below the table.
        if (this.getHeight() - visibleRows*rowHeight < PAD_LARGE)
            return;

        final int hour = currentHour();
        // Up shows when the cursor is above row 0, down when it is below row 47; with both, the
        // two arrows sit 5 px either side of the centre.
        final boolean up = hour > 0;
        final boolean down = hour +1 < 48;
        final int y = visibleRows*rowHeight +2;

        g.setColor(WelteTiaMIDlet.darkBlueColor);
        if (up && down) {
            drawUpDownArrow(g, getWidth()/2 -5, y, true);
            drawUpDownArrow(g, getWidth()/2 +5, y, false);
        } else {
            drawUpDownArrow(g, getWidth()/2, y, up);
        }
        g.setColor(WelteTiaMIDlet.textColor);
    }

    /**
     * Draws a 3-line wedge of horizontal lines. With up=true the lengths are 0, 2, 4 px starting at
     * x and moving 1 px left each line, so the point is on top. With up=false they are 4, 2, 0
     * starting at x-2, so the point is at the bottom.
     */
    static void drawUpDownArrow(Graphics g, int x, int y, boolean up) {
        int len = up ? 0 : 4;
        int xPos = up ? x : x -2;
        int incr = up ? 2 : -2;
        for (int i=0; i<3; i++) {
            g.drawLine(xPos, y +i, xPos +len, y +i);
            xPos += -incr/2;
            len += incr;
        }
    }

    /**
     * The same wedge as drawUpDownArrow, turned to point left or right.
     */
    static void drawLeftRightArrow(Graphics g, int x, int y, boolean left) {
        // Draws three vertical lines at x, x+1 and x+2. For left the lengths grow 0, 2, 4 with the
        // top moving up, putting the point on the left; for right they shrink 4, 2, 0 from y-2,
        // putting the point on the right.
        int len = left ? 0 : 4;
        int yPos = left ? y : y -2;
        int incr = left ? 2 : -2;
        for (int i=0; i<3; i++) {
            g.drawLine(x +i, yPos, x +i, yPos +len);
            yPos += -incr/2;
            len += incr;
        }
    }

    private void drawSoftKeyLabels(Graphics g) {
        // In expert mode no labels are drawn, matching the extra table height getListHeight gives
        // that mode.
        if (midlet.expertMode)
            return;
        g.setFont(midlet.softKeyFont);
        g.drawString(WelteTiaMIDlet.optionsCommand.getLabel(), 0,
            getHeight()-midlet.softKeyFont.getHeight(), Graphics.TOP|Graphics.LEFT);
        final int keyWidth = midlet.softKeyFont.stringWidth(WelteTiaMIDlet.exitCommand.getLabel());
        // The exit label is placed against the right edge by subtracting its width.
        g.drawString(WelteTiaMIDlet.exitCommand.getLabel(), getWidth() -keyWidth,
            getHeight()-midlet.softKeyFont.getHeight(), Graphics.TOP|Graphics.LEFT);
        // The table font is restored because later drawing assumes it.
        g.setFont(midlet.tableFont());
    }

    private void drawSplash(Graphics g) {
    
        // Vertical gap in pixels between the splash text lines.
        int dy1 = 3;

        // If the image cannot be loaded or any drawing call throws, the catch ends the splash for
        // this paint and leaves what was drawn so far.
        try{
            if (logoImage ==null)
                logoImage = Image.createImage(imagePath);
            
            String version = "verze 1.2";
            // Unregistered copies add " DEMO" to the version text.
            if (midlet.registrationKey != -123)
                version += " DEMO";
            
            final int padding = PAD_SMALL;

            final int w1 = midlet.titleFont.stringWidth("WelteTia"),   //sirka retezce
                h1 = midlet.titleFont.getHeight(),   //vyska pisma
                w2 = midlet.smallFont.stringWidth(version), 
                h2 = midlet.smallFont.getHeight(),
                wMail = midlet.smallFont.stringWidth("info@mail.example"),
                logoWidth = logoImage.getWidth()+5;

            final int dialogWidth = getWidth();
            final int dialogHeight = getListHeight();
            // The box is centred on the widest line: title or version beside the logo, or the mail
            // text, plus padding. Example: width 176 and widest 120 give dialogX (176 - 124) / 2 =
            // 26.
            final int dialogX = (dialogWidth - Math.max(Math.max(w1 + logoWidth, w2 + logoWidth), wMail) - 2 * padding) / 2;
            final int dialogY = (dialogHeight - h1 - 2 * h2 - 3 *dy1) / 2;

            // pozadi a ramecek okna
            g.setColor(WelteTiaMIDlet.panelColor);
            // The width and height are reduced by twice the offset, so the box is equally inset on
            // both sides.
            g.fillRect(dialogX, dialogY, dialogWidth - 2 * dialogX, dialogHeight - 2 * dialogY);

            g.setColor(WelteTiaMIDlet.textColor);
            g.drawRoundRect(dialogX, dialogY, dialogWidth - 2 * dialogX, dialogHeight - 2 * dialogY, 2, 2);

            //vykresi logo
            g.drawImage(logoImage, 
                (dialogWidth -w1 -logoWidth)/2,
                dialogY +padding , Graphics.TOP|Graphics.LEFT);
            
            //nadpis v popup
            g.setColor(WelteTiaMIDlet.accentColor);
            g.setFont(midlet.titleFont);
            // Logo and title are centred together as one unit; the title starts just past the
            // logo's width plus 5 px.
            g.drawString("WelteTia", (dialogWidth -w1 -logoWidth)/2 +logoWidth,
                dialogY +padding , Graphics.TOP|Graphics.LEFT);

            g.setColor(WelteTiaMIDlet.textColor);
            g.setFont(midlet.smallFont);

            //vykresi cislo verze
            g.drawString(version, (dialogWidth -w2 -logoWidth)/2 +logoWidth, dialogY +padding +h1 +dy1, Graphics.TOP|Graphics.LEFT);
            
            // The mail line sits below the version, one h2 and one extra gap lower, centred on its
            // own width.
            g.drawString("info@mail.example", (dialogWidth -wMail)/2 +1, dialogY +padding +h1 +h2 +2 *dy1, Graphics.TOP|Graphics.LEFT);
            
        } catch (Exception ex) {
        }
    }

    //vraci vysku v pixelech, na kterou se daji vykreslit radky tabulky
    private int getListHeight() {
        // The full height is available in expert mode; otherwise the softkey label strip and 2 px
        // are reserved.
        int drawHeight = getHeight();

        //pokud je normalni zobrazeni
        if (!midlet.expertMode) {
            drawHeight -= midlet.softKeyFont.getHeight() +2;
        }

        return drawHeight;
    }

    //hlavni metoda, ktera zajistuje scrollovani radku
    private void scrollBy(int deltaRow) {
    
        // A move that stays on screen only shifts the cursor; otherwise the offset scrolls and the
        // cursor holds its row unless clamped.
        int newCursor = cursorRow +deltaRow;
        
        if (newCursor>=0  &&  newCursor<visibleRows) {  // cara se rusi a vykresluje
        
            // Only the time cells between the old and new cursor and the arrow strip below the
            // table are redrawn, since nothing else changes.
            repaint(0, Math.min(newCursor, cursorRow)*rowHeight,
                timeColumnWidth, (Math.abs(newCursor -cursorRow) +1)*rowHeight);
            repaint(0, this.visibleRows*rowHeight, getWidth(), getHeight()-this.visibleRows*rowHeight);
            cursorRow = newCursor;
            
        } else {  //jinak scrolluje (vcetne posledniho radku)
        
            // The offset is clamped to 0..48 - visibleRows, and any overshoot moves the cursor
            // instead. Example: offset 2, cursor 3, delta -5 gives offset 0, cursor 0.
            final int maxOffset = 48 -visibleRows;
            int newOffset = scrollOffset +deltaRow;
            int newRow = cursorRow;
        
            if (newOffset<0) {
                newRow = Math.max(0, newRow +newOffset);
                newOffset = 0;
            } else if (newOffset>maxOffset) {
                newRow = Math.min(visibleRows -1, newRow +(newOffset -maxOffset));
                newOffset = maxOffset;
            }

            // After clamping this fails only if maxOffset is negative, that is, if more than 48
            // rows fit; then nothing changes.
            if (newOffset>=0  &&  newOffset<=maxOffset) {
                scrollOffset = newOffset;
                cursorRow = newRow;
                repaint();
            }
        }
    }
}
