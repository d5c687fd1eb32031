/*
 * Shows every entry of FileBrowser.items in an implicit List whose row index equals the array
 * index, and displays that List rather than this Form. The constructor builds and shows the List
 * at once. Select hands the chosen item to a new VideoCanvas, View builds an INFO form with the
 * preview and text, OK returns to the List, and Back restores the screen passed in. Each handler
 * reads FileBrowser.items by the selected index, so that array must match the List while it is
 * shown.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public final class ItemListForm extends Form implements CommandListener {
   private List list;
   private String path;
   private Displayable previous;

   public ItemListForm(Displayable previous, String path) {
      super("Package List");
      this.previous = previous;
      this.path = path;
      // The title drops the last five characters of the path, so "demo.vpak" gives "demo - List:";
      // a path shorter than five characters throws here.
      this.list = new List(this.path.substring(0, this.path.length() - 5) + " - List" + ":", List.IMPLICIT);
      // The command fields below are initialised before this constructor body runs, so loadItems
      // can already attach them.
      this.loadItems();
   }
   
   private Command backCommand = new Command("Back", Command.BACK, 1);
   private Command selectCommand = new Command("Select", Command.ITEM, 1);
   private Command viewCommand = new Command("View", Command.ITEM, 1);
   private Command okCommand = new Command("OK", Command.OK, 1);
   private Form infoForm;

   private void loadItems() {
      try {
         int items = FileBrowser.items.length;

         for(int i = 0; i < items; ++i) {
            MediaItem item = FileBrowser.items[i];
            String caption = item.name + "\n" + item.sizeText + "\n" + item.durationText;
            list.append(caption, item.thumbnail);
         }

         // As the select command of an IMPLICIT list, this reaches commandAction when a row is
         // activated.
         list.setSelectCommand(selectCommand);
         list.addCommand(backCommand);
         list.addCommand(viewCommand);
         list.setCommandListener(this);
         // setSelectedIndex throws on an index outside an empty List, hence the guard.
         if (items > 0) {
            list.setSelectedIndex(0, true);
         }
         VideoShow.display.setCurrent(list);
      } catch (Exception exception) {
         String s = "Error: " + exception.toString();
         System.out.println(s);
      }
   }

   public final void commandAction(Command command, Displayable screen) {
      try {
         if (command == selectCommand) {
            int selected = list.getSelectedIndex();
            // With an empty list the selected index is -1, so this access throws and the catch
            // below prints it.
            MediaItem item = FileBrowser.items[selected];
            // The List is passed as the screen to return to; the canvas is not kept here.
            new VideoCanvas(list, path, item.name, selected);
         } else if (command == backCommand) {
            VideoShow.display.setCurrent(previous);
         } else if (command == viewCommand) {
            int selected = list.getSelectedIndex();
            MediaItem item = FileBrowser.items[selected];
            infoForm = new Form("INFO");

            StringItem name = new StringItem(null, "\n" + item.name);
            name.setLayout(StringItem.LAYOUT_CENTER);
            StringItem size = new StringItem(null, "\n" + item.sizeText);
            size.setLayout(StringItem.LAYOUT_CENTER);
            StringItem duration = new StringItem(null, "\n" + item.durationText);
            duration.setLayout(StringItem.LAYOUT_CENTER);

            ImageItem previewItem = new ImageItem(null, item.preview, ImageItem.LAYOUT_CENTER, null);

            infoForm.append(previewItem);
            infoForm.append(name);
            infoForm.append(size);
            infoForm.append(duration);
            infoForm.addCommand(okCommand);
            infoForm.setCommandListener(this);
            VideoShow.display.setCurrent(infoForm);
         } else if (command == okCommand) {
            VideoShow.display.setCurrent(list);
         }
      } catch (Exception exception) {
         exception.printStackTrace();
         String s = "Error: " + exception.toString();
         System.out.println(s);
      }
   }
}
