/*
 * A file browser and clip-package loader for a mobile device. It lists file-system roots and
 * directories, showing only .3gp files. Blocking work (open, create, delete) goes to task threads,
 * which call back into openEntry, createEntry and deleteEntry. Files ending in "_.3gp" are
 * packages. openClipFile reads a package header and may first require a six-digit access code.
 * loadClips then reads each clip's thumbnail, title and sizes into the static items array and
 * hands off to ItemListForm. Plain .3gp files go straight to a VideoCanvas.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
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
import javax.microedition.lcdui.TextField;

/**
 * Each screen it builds (list, create form, properties form, security form) registers this object
 * as its command listener, so every user action comes through commandAction.
 */
public final class FileBrowser extends Form implements CommandListener {
    

    public static int clipLimit = 50;

    /**
     * Filled by loadClips with one entry per clip, in the order the clips appear in the package;
     * replaced whole on each load.
     */
    public static MediaItem[] items;

    // volume level 0..100 set on each player
    public static int volume = 50;
    
    /**
     * Byte position in the open package of the next unread field; loadClips uses it to record
     * where each clip's data starts.
     */
    private long offset = 0L;
    private String filePath = "";
    /**
     * Owner string read from the package header; its first four chars feed expectedAccessCode.
     */
    private String owner = "";
    /**
     * Bare entry name of the package last opened, used in the access code and in error text.
     */
    private String fileName = "";
    // connection to the currently opened package file
    public static FileConnection openFile = null; 

    private Command viewCommand = new Command("View", Command.ITEM, 1);
    private Command createCommand = new Command("Create", Command.ITEM, 2);
    private Command deleteCommand = new Command("Delete", Command.ITEM, 3);
    private Command propertiesCommand = new Command("Properties", Command.ITEM, 4);
    private Command okCommand = new Command("OK", Command.OK, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command exitCommand = new Command("Exit", Command.EXIT, 3);
    private Command submitCommand = new Command("Submit", Command.ITEM, 2);

    // Form for creating file
    private TextField nameField;
    /**
     * Index 0 means regular file and any other index means directory, matching the order of
     * fileTypes.
     */
    private ChoiceGroup typeGroup;

    // Browser specific variables
    private String currentPath;
    private List fileList;
    private Display display;
    private Image dirIcon = null;
    private Image fileIcon = null;
    private Image[] icons;

    /**
     * Order must match the boolean array given to setSelectedFlags in showProperties.
     */
    private static final String[] attributeNames = {"Read","Write","Hidden"};
    private static final String[] fileTypes = {"Regular File","Directory"};
    /**
     * Indexed directly by Calendar.MONTH, which runs 0 to 11.
     */
    private static final String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                    "Jul", "Aug", "Sep", "Oct", "Nov","Dec"};
    /**
     * Left open after openClipFile reads the header so loadClips can continue from that point,
     * even when the security form runs in between; closed by loadClips or by the next
     * openClipFile.
     */
    private DataInputStream dataInput = null;
    /**
     * Created on the first protected package and reused afterwards, together with accessCodeField.
     */
    private Form securityForm;
    private TextField accessCodeField;

    /**
     * Takes its Display from VideoShow.display, so that must be set before construction; the first
     * listing is started by LoaderTask on its own thread.
     */
    public FileBrowser(int width, int height) {
        super("FileBrowser");
        currentPath = "/";

        try {
            dirIcon = Image.createImage("/dir.png");
            fileIcon = Image.createImage("/file.png");
        } catch (java.io.IOException e) {}
        
        // Order matches fileTypes, so each type choice shows its icon.
        icons = new Image[]{fileIcon, dirIcon};
        
        display = VideoShow.display;
        
        new Thread(new LoaderTask(this)).start(); 
    }

    /**
     * Builds a fresh List on every call rather than editing the old one, then makes it the current
     * screen; an IOException just prints and leaves the previous screen shown.
     */
    private void refreshList() {
        FileConnection fconn = null;
        try {
            fileList = new List(currentPath, List.IMPLICIT);
            Enumeration e;
            
            // At "/" the roots themselves are listed, so there is no ".." entry and no connection
            // to close.
            if ("/".equals(currentPath)) {
                e = FileSystemRegistry.listRoots();
            } else {
                fconn = (FileConnection)Connector.open("file:///" + currentPath,
                    Connector.READ);
                e = fconn.list();
                // Added before the real entries so ".." is always at index 0 below the root.
                fileList.append("..", dirIcon);
            }
            while (e.hasMoreElements()) {
                String fileName = (String) e.nextElement();
                
                // FileConnection.list marks directories with a trailing slash.
                if (fileName.charAt(fileName.length() - 1) == '/') {
                    // This is a directory
                    fileList.append(fileName, dirIcon);
                } else {
                    // This is a file
                    if (fileName.toLowerCase().endsWith("_.3gp") || fileName.toLowerCase().endsWith(".3gp")) {
                        // Only names ending in ".3gp", in any case, are shown, and packages ending
                        // "_.3gp" are among them; other files are hidden.
                        fileList.append(fileName, fileIcon);
                    }
                }
            }

            fileList.setSelectCommand(viewCommand);
            // Root entries are volumes, so create, properties and delete are offered only inside a
            // directory.
            if (!"/".equals(currentPath)) {
                fileList.addCommand(createCommand);
                fileList.addCommand(propertiesCommand);
                fileList.addCommand(deleteCommand);
            }

            fileList.addCommand(exitCommand);
            fileList.setCommandListener(this);
          
            display.setCurrent(fileList);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (fconn != null) {
                    fconn.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Directory names arrive with a trailing slash, so paths built here always end in "/".
     * Example: a root "root1/" makes currentPath "root1/"; entering "videos/" gives
     * "root1/videos/". On "..", the search starts before the final slash: from "root1/videos/" it
     * finds index 5 and keeps "root1/". From "root1/" it finds nothing and returns to "/".
     */
    final void changeDirectory(String directoryName) {
        if (currentPath.equals("/")) {
            if (directoryName.equals("..")) {
                // ".." at the root does nothing and skips the refresh.
                return;
            } else {
                currentPath = directoryName;
            }
        } else {
            if (directoryName.equals("..")) {
                int ix1 = currentPath.lastIndexOf('/', currentPath.length() - 2);
                if (ix1 != -1) {
                    currentPath = currentPath.substring(0, ix1 + 1);
                } else {
                    // we are at the top: currentpath = "/"
                    currentPath = "/";
                }
            } else {
                currentPath = currentPath + directoryName;
            }
        }
        refreshList();
    }

    /**
     * View, create and delete start their own threads, so connector calls and permission prompts
     * do not block the UI callback; properties runs inline.
     */
    public final void commandAction(Command c, Displayable d) {

        if (c == viewCommand) {
            // Only the file List carries viewCommand, propertiesCommand and deleteCommand, so d
            // can be cast.
            List dl = (List) d;
            String filePath = dl.getString(dl.getSelectedIndex());
            new Thread(new PathOpenTask(this,filePath)).start();
        } else if (c == propertiesCommand) {
            List dl = (List) d;
            String selectedFileName = dl.getString(dl.getSelectedIndex());
            showProperties(selectedFileName);
        } else if (c == createCommand) {
            showCreateForm();
        } else if (c == okCommand) {
            String fileName = nameField.getString();
            if (fileName != null && !fileName.equals("")) {
                boolean isDirectory = (typeGroup.getSelectedIndex()!=0);
                new Thread(new CreateTask(this,fileName,isDirectory)).start();
                // Removed from the create form once a task is started so it cannot be submitted
                // twice; createEntry adds them again on failure.
                display.getCurrent().removeCommand(okCommand);
                display.getCurrent().removeCommand(backCommand);
            } else {
                Alert alert = new Alert("Error!", "File Name is empty. Please provide file name",
                        null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);                
            }
        } else if (c == backCommand) {
            refreshList();
        } else if (c == exitCommand) {
            VideoShow.display = null;
            VideoShow.midlet.notifyDestroyed();
        } else if (c == deleteCommand) {
            List dl = (List) d;
            String filepath = dl.getString(dl.getSelectedIndex());

            new Thread(new DeleteTask(this, filepath)).start();
        }
        else if (c == submitCommand) {
            // The field is NUMERIC with a maximum of six chars, so this asks for exactly six
            // digits.
            if (accessCodeField.size()!= 6) {
                Alert alert;
                alert = new Alert("Access Code", "Access Code should be 6 digits", null,
                        AlertType.ERROR);
                alert.setTimeout(3000);
                display.setCurrent(alert);
                return;
            }
            // The entered code is compared with a value derived from the header's owner and the
            // package file name; on a match the clips are read from the still-open stream.
            if (accessCodeField.getString().equals(expectedAccessCode())) {
                loadClips();
            } else {
                Alert alert = new Alert("Access Code", "Invalid Access code", null,
                        AlertType.ERROR);
                alert.setTimeout(2000);
                display.setCurrent(alert);
            }
        }
    }
    
    /** turns each char into a single digit derived from its code */
    private static String digitize(String s) {
        char[] carray = s.toCharArray();
        int[] icode = new int[carray.length];
        String sum = "";

        for (int i = 0; i < carray.length; i++) {
            icode[i] = (carray[i]/10 + carray[i]%8);
            sum = sum+String.valueOf(icode[i]-((icode[i]/10)*10)); // keep only the last digit of each value
        }
        return sum;
    }
    /** builds the 6 digit code from the first four chars of the owner and two chars of the package file name */
    private String expectedAccessCode() {
        String src = owner.substring(0,4) +
                fileName.substring(0,1) +
                fileName.substring(fileName.length()-6, fileName.length()-5);
        return digitize(src);
    }
    
    /**
     * Selecting ".." does nothing; any failure, including a missing entry, ends in one error alert
     * naming the entry and directory.
     */
    final void showProperties(String filepath) {
        FileConnection fc = null;
        try {
            if (!filepath.equals("..")) {
                fc = (FileConnection) Connector.open("file:///" +
                  currentPath + filepath, Connector.READ);
                if (fc.exists()) {
                    Form propertiesForm = new Form("Properties: " + filepath);
                    ChoiceGroup cp = new ChoiceGroup("Attributes:",Choice.MULTIPLE,attributeNames,null);
                    cp.setSelectedFlags(new boolean[] {
                            fc.canRead(), fc.canWrite(), fc.isHidden()
                    });

                    // Size
                    long size = 0;
                    if (fc.isDirectory()) {
                        // Passing true also counts subdirectories' contents.
                        size = fc.directorySize(true);
                    } else {
                        size = fc.fileSize();
                    }
                    // Integer division truncates: 1500 bytes shows as 1KB, and anything under 1024
                    // bytes as 0KB.
                    int sizeKB = (int)(size/1024);
                    propertiesForm.append(new StringItem("Location:", currentPath));
                    propertiesForm.append(new StringItem("Size:", sizeKB  + "KB"));
                    propertiesForm.append(new StringItem("Type: ", 
                                                    fc.isDirectory() ? fileTypes[1] : fileTypes[0]));
                    // Modified
                    long l = fc.lastModified();
                    Calendar dateCalendar = Calendar.getInstance();
                    dateCalendar.setTime(new Date(l));

                    StringBuffer date = new StringBuffer();
                    // Fields are not zero-padded, so 9:05:03 shows as "9:5:3".
                    date.append(dateCalendar.get(Calendar.HOUR_OF_DAY));
                    date.append(':');
                    date.append(dateCalendar.get(Calendar.MINUTE));
                    date.append(':');
                    date.append(dateCalendar.get(Calendar.SECOND));
                    date.append(',');
                    date.append(' ');
                    date.append(dateCalendar.get(Calendar.DAY_OF_MONTH));
                    date.append(' ');
                    date.append(monthNames[dateCalendar.get(Calendar.MONTH)]);
                    date.append(' ');
                    date.append(dateCalendar.get(Calendar.YEAR));
                
                    propertiesForm.append(new StringItem("Modified:", date.toString()));
                    propertiesForm.append(cp);
                    propertiesForm.addCommand(backCommand);
                    propertiesForm.setCommandListener(this);
                    display.setCurrent(propertiesForm);   
                } else {
                    // Thrown so a vanished entry uses the same alert path as connector errors.
                    throw new IOException("File does not exists");
                } 
            }      
        } catch (Exception ioe) {
            Alert alert = new Alert("Error!", "Can't access file "+filepath+" in directory "+
                    currentPath + "\nException: " + ioe.getMessage(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER); 
            display.setCurrent(alert);
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * nameField and typeGroup are replaced each time and read later by the okCommand branch of
     * commandAction.
     */
    private void showCreateForm() {
        Form createForm = new Form("New File");
        nameField = new TextField("Enter Name", null, 256, TextField.ANY);
        typeGroup = new ChoiceGroup("Enter File Type", Choice.EXCLUSIVE,fileTypes,icons);
        createForm.append(nameField);
        createForm.append(typeGroup);
        createForm.addCommand(okCommand);
        createForm.addCommand(backCommand);
        createForm.addCommand(exitCommand);
        createForm.setCommandListener(this);
        display.setCurrent(createForm);
    }
    
    /**
     * Runs on a DeleteTask thread. Directories are recognised by their trailing slash and deleted
     * only when empty; files are deleted directly and the listing is rebuilt on success.
     */
    final void deleteEntry(String nameOfFileToBeDeleted) {
        if (!nameOfFileToBeDeleted.equals("..")) {
            if (nameOfFileToBeDeleted.endsWith("/")) {
                String stringPath = new StringBuffer("file:///").append(currentPath).
                  toString() + nameOfFileToBeDeleted;
                try {
                    FileConnection fc = (FileConnection)Connector.open(stringPath, Connector.READ_WRITE);
                    // The true flag includes hidden entries, so a folder holding only hidden files
                    // still counts as non-empty.
                    Enumeration files = fc.list("*", true);
                    // check to see if there are any files in it before deleting
                    if (files.hasMoreElements()) {
                        Alert alert;
                        alert = new Alert("Error!", "Can't delete non-empty folder: " +
                                         nameOfFileToBeDeleted,
                          null, AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        display.setCurrent(alert);
                    } else {
                        fc.delete();
                        // refresh file list after deleting file/folder
                        refreshList();
                    }
                    fc.close();
                } catch (IOException ioe) {
                    // An IOException here is only printed and no alert is shown; any other
                    // exception type is not caught in this branch.
                    ioe.printStackTrace();
                }
            } else {
                // Otherwise delete file
                String stringPath = new StringBuffer("file:///").append(currentPath).
                  toString() + nameOfFileToBeDeleted;
                try {
                    FileConnection fc = (FileConnection) Connector.open(stringPath, Connector.READ_WRITE);
                    // The inner finally closes the connection even when delete throws; that
                    // exception still reaches the alert below.
                    try {
                        fc.delete();
                    } finally {
                        fc.close();
                    }
                    refreshList();
                } catch (Exception ioe) {
                    Alert alert = new Alert("Error!", "Can't access/delete file "+nameOfFileToBeDeleted+
                            " in directory "+ currentPath + "\nException: " + ioe.getMessage(), null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    display.setCurrent(alert);
                }
            }
        } else {
            Alert alert;
            alert = new Alert("Error!", "Can't delete up-directory (..) ", 
                      null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        } 
    }
    
    /**
     * Reads after the header: an int clip count, then per clip an int thumbnail length and its
     * bytes, an int title length and that many two-byte chars, an int clip size, an int duration,
     * and the clip bytes, which are skipped. Example: an owner of 3 chars makes the header 1+4+6 =
     * 11 bytes and the count ends at 15. A 100-byte thumbnail ends at 119; a 5-char title adds
     * 4+4+4+10 = 22, so that clip's data starts at 141.
     */
    private void loadClips() {
        try {
            int nclips = dataInput.readInt();
            items = new MediaItem[nclips];
            offset += 4;

            for (int i = 0; i < nclips; i++) {
                int siz = dataInput.readInt(); // thumbnail image
                byte[] imagedata = new byte[siz];   

                dataInput.readFully(imagedata);
                Image thumbnail = Image.createImage(imagedata, 0, imagedata.length);
                
                offset += 4+siz; 

                int reqWidth = 20;
                int reqHeight = 20; 

                Image img = thumbnail;
                int orgWidth = img.getWidth();
                int orgHeight = img.getHeight();
 
                Image tempImg, img2;
                Graphics tg;

                // Nearest-neighbour scaling in 16.16 fixed point, done in two passes: columns
                // first, then rows. incX is the source step per output column. srcX starts at half
                // a step to sample each column's centre. Example: a width of 40 gives incX 131072
                // (2.0) and srcX 65536, so output columns take source columns 1, 3, 5 and so on.
                int incX = ((orgWidth << 16) / reqWidth);
                int srcX = (incX >> 1);
                tempImg = Image.createImage(reqWidth, orgHeight);
                tg = tempImg.getGraphics();
   
                for (int x = 0; x < reqWidth; x++) {
                    // Clipping to one column and shifting the image left by srcX>>16 puts exactly
                    // that source column at x.
                    tg.setClip(x, 0, 1, orgHeight);
                    tg.drawImage(img, x - (srcX >> 16), 0, Graphics.LEFT | Graphics.TOP);
                    srcX += incX;
                }

                img2 = tempImg;
                tempImg = null;

                int incY = ((orgHeight << 16) / reqHeight);
                int srcY = (incY >> 1); 

                tempImg = Image.createImage(reqWidth, reqHeight);
                tg = tempImg.getGraphics();

                // Same technique down the rows of the column-scaled image, giving the final 20x20
                // thumbnail.
                for (int y = 0; y < reqHeight; y++) {
                    tg.setClip(0, y, reqWidth, 1);
                    tg.drawImage(img2, 0, y - (srcY >> 16), Graphics.LEFT | Graphics.TOP);
                    srcY += incY;
                }

                img2 = tempImg;
                thumbnail = img2;

                int ntitchars = dataInput.readInt(); // name of clip
                char[] titarr = new char[ntitchars];

                for (int j = 0; j < ntitchars; j++) {
                    titarr[j] = dataInput.readChar();
                }

                int clipsize = dataInput.readInt(); // clip data
                int clipdur = dataInput.readInt();  // clip duration  

                // The clip bytes are not loaded; only their start offset and size are kept for
                // later reading.
                dataInput.skipBytes(clipsize);
         
                // The three ints are the title length, clip size and duration, and each title char
                // is two bytes; this moves offset to the first byte of the clip data.
                offset += 4+4+4+ntitchars*2;
         
                // Gets both the 20x20 copy and the full-size decoded thumbnail.
                MediaItem mi = new MediaItem(new String(titarr), clipsize, clipdur, offset, 
                        thumbnail, img);
          
                items[i] = mi;
          
                offset += clipsize;
            }

            if (dataInput != null) {
                dataInput.close();
            }
            
            // go to menu form
             new ItemListForm(fileList, filePath);
        } catch (Exception e) {
            // Any failure, such as a truncated file or bad image data, leaves items partly filled
            // and shows an alert.
            Alert alert = new Alert("Error!", "Can't load package "+fileName+
                    " in directory "+ currentPath + "\nException: " + e.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }    
    }
    /** opens a .3gp package file and reads its header */
    private void openClipFile(String fileName, String filePath) throws Exception {
        if (dataInput != null) {
            dataInput.close();
        }
        if (openFile != null) {
            openFile.close();
        }
        openFile = (FileConnection) Connector.open(filePath, Connector.READ);

        if (!openFile.exists()) {
            throw new Exception("File "+filePath+" does not exists.");
        }
        dataInput = openFile.openDataInputStream();

        // '1' marks a protected package
        byte prot = dataInput.readByte();

        int ownernchars = dataInput.readInt();

        char[] oarr = new char[ownernchars];

        for (int i = 0; i < ownernchars; i++) {
             oarr[i] = dataInput.readChar();
        } 
        owner = new String(oarr);
        this.fileName = fileName;
        this.filePath = filePath;
        // Header size: one byte, one int and two bytes per owner char.
        offset = 1+4+ownernchars*2;

        // Only the byte '1' marks a protected package; any other value loads the clips at once.
        if (prot == (byte) '1') {
            // build the security form only once
            if(securityForm == null) {
                String message = "Please send email to " + owner + " asking for the Access Code!";
                // One owner prefix gets a different instruction text.
                if (owner.startsWith("jdoe")) {
                    message = "Please visit http://www.vendor.example/VideoShow.html"+
                           " to get the access code!";
                }
                securityForm = new Form("Security");
                securityForm.append("Sorry, this pkg is protected!");
                accessCodeField = new TextField("Access Code: ",
                        "", 6, TextField.NUMERIC);
                securityForm.append(accessCodeField);
                securityForm.append(message);
                securityForm.addCommand(submitCommand);
                securityForm.addCommand(backCommand);
                securityForm.setCommandListener(this);
            }
            display.setCurrent(securityForm);
            
        } else {
            // go to menu form
            loadClips();
        }
        
    }
    
    /**
     * Runs on a PathOpenTask thread and is reached for every selection. Directories are not
     * handled here, and names ending "_.3gp" are opened as packages while other .3gp files play
     * directly.
     */
    final void openEntry(String entryName) {
        try {
            String filePath = "file:///" + currentPath + entryName;
            if (entryName.toLowerCase().endsWith("_.3gp")) {
                openClipFile(entryName, filePath);
            } else {
                display.setCurrent(new VideoCanvas(fileList,filePath,entryName, -1));
            }
        } catch (Exception ioe) {
            Alert alert = new Alert("Error!", "Can't access file "+entryName+
                    " in directory "+ currentPath + "\nException: " + ioe.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);           
        }
    }

    /**
     * Runs on a CreateTask thread. Directory names get a trailing slash so mkdir receives a
     * directory URL; an existing name or missing permission ends in the error alert.
     */
    final void createEntry(String fileName, boolean isDirectory) {
        try {
            if (isDirectory) {
                if (fileName.charAt(fileName.length() - 1) != '/') {
                    fileName += "/";
                }
            }
 
            String stringPath = new StringBuffer("file:///").append(currentPath).toString() +
                    fileName;
            FileConnection fc = (FileConnection) Connector.open(stringPath, Connector.WRITE);
            if (isDirectory) {
                fc.mkdir();
            } else {
                fc.create();
            }
            fc.close();
            // refresh file list after creating directory
            refreshList();
        } catch (Exception ioe) {
            String message = "Can't create file '" + fileName + "'";
            // The exception text is added only when it has a non-empty message.
            if(ioe.getMessage() != null && (ioe.getMessage().length() > 0)) 
            {
                 message = (message +"\n" +ioe);
            }
            Alert alert;
            alert = new Alert("Error!", message, 
              null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
            display.getCurrent().addCommand(okCommand);
            display.getCurrent().addCommand(backCommand);
        }
    }

    /**
     * Wraps the first listing so a SecurityException, raised when file access is denied, shows an
     * alert followed by an explanation form. Back on that form calls refreshList again.
     */
    static void refreshSafely(FileBrowser f) {
        try {
            f.refreshList();
        } catch (java.lang.SecurityException e) {
            Alert alert;
            alert = new Alert("Error", "You are not authorized to access the restricted API",
              null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Form errorForm = new Form("Can't Access FileConnection");
            errorForm.append(new StringItem(null,
              "You can't run this MIDlet with the current permissions. Sign the MIDlet suite, or run it in a different security domain"));
            errorForm.addCommand(f.backCommand);
            errorForm.setCommandListener(f);
            f.display.setCurrent(alert, errorForm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
