/*
 * Builds a JavaFX window for checking a student database file against one of three homework
 * checks. Picking a homework radio button resets the chosen paths and enables the file choosers
 * that homework needs. Choosing files fills the two path fields and enables the check button once
 * the required files are known. The check button opens a connection to the chosen file, runs the
 * checks for the selected homework, closes the connection and then clears the paths again.
 * Standard output and error are redirected into a text area through Console, so everything the
 * check classes print appears in the window.
 */
import connection.DatabaseConnection;

import homeworks.ForeignKeys;
import homeworks.Queries;
import homeworks.Tables;
import homeworks.Views;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Kasutusliidese abil saab valida andmebaasi faili ning kodutöö, mille järgi
 * andmebaasi testitakse.
 */
public class Runner extends Application {

    /**
     * Absolute paths of the chosen files. They start as null and are set to "" whenever a homework
     * is picked or a check ends; the enable tests in the chooser handlers compare against that ""
     * to tell whether a file is still missing.
     */
    private String dbFileLocation;
    private String queryFileLocation;

    /**
     * Kept as fields because the button handlers built earlier in start read their selection
     * state; those handlers only run after start has assigned the fields further down.
     */
    private RadioButton homework1;
    private RadioButton homework2;
    private RadioButton homework3;

    private TextArea ta;

    /**
     * launch creates a Runner instance and calls start on the JavaFX application thread.
     */
    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) {
        primaryStage.setTitle("Sissejuhatus andmebaasidesse kodut\u00f6\u00f6 testija");

        final FileChooser dbFileChooser = new FileChooser();
        dbFileChooser.setTitle("Vali testitav andmebaas");
        dbFileChooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Database file", "*.db")
        );

        final FileChooser queryFileChooser = new FileChooser();
        queryFileChooser.setTitle("Vali testitavate päringute fail");
        queryFileChooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Text file", "*.txt")
        );

        final Button chooseDbFileButton = new Button("Vali andmebaas");
        final Button chooseQueryFileButton = new Button("Vali päringute fail");
        final Button testDatabaseButton = new Button("Kontrolli");
        // All three buttons start disabled, so nothing can be chosen or checked until a homework
        // radio button enables the choosers.
        testDatabaseButton.setDisable(true);
        chooseDbFileButton.setDisable(true);
        chooseQueryFileButton.setDisable(true);

        ta = new TextArea();
        ta.setWrapText(true);
        ta.setPrefWidth(800);
        ta.setPrefHeight(600);
        // Console writes into ta, so the text area has to exist before the stream is built on it.
        Console console = new Console(ta);

        // redirects System.out and System.err to TextArea
        PrintStream ps = null;
        try {
            // UTF-8 is requested because Console decodes what it is given as UTF-8; autoflush
            // pushes each println to the text area straight away.
            ps = new PrintStream(console, true, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
        }
        // Both streams go to the same PrintStream, so progress lines and error output of the
        // checks appear interleaved in the text area, in the order they are printed.
        System.setOut(ps);
        System.setErr(ps);

        // database file chooser button
        chooseDbFileButton.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(final ActionEvent e) {
                        // showOpenDialog blocks until the dialog closes and returns null on
                        // cancel; in that case the previous path and the button state stay as they
                        // were.
                        File file = dbFileChooser.showOpenDialog(primaryStage);
                        if (file != null) {
                            dbFileLocation = file.getAbsolutePath();
                            System.out.println("Andmebaasi fail valitud");
                            // For homework 2 the check also needs the query file, so the button is
                            // enabled only if a query path was already picked; for the other
                            // homeworks the database file alone is enough. Example: homework 2 is
                            // selected and the query path is still "", so the condition is false
                            // and the button stays disabled.
                            if (!homework2.isSelected() || !"".equals(queryFileLocation)) {
                                testDatabaseButton.setDisable(false);
                            }
                        }
                    }
                }
        );

        // query file chooser button
        chooseQueryFileButton.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(final ActionEvent e) {
                        File file = queryFileChooser.showOpenDialog(primaryStage);
                        if (file != null) {
                            System.out.println("Päringute fail valitud");
                            queryFileLocation = file.getAbsolutePath();
                            // Mirror of the database handler's test. After a homework is picked,
                            // dbFileLocation is "", so choosing the query file first leaves the
                            // button disabled until the database file follows.
                            if(!"".equals(dbFileLocation)) {
                                testDatabaseButton.setDisable(false);
                            }
                        }
                    }
                }
        );

        // query check button
        testDatabaseButton.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(final ActionEvent event) {
                        // Clearing first leaves only this run's output in the text area.
                        ta.clear();
                        Connection dbConnection = null;
                        try {
                            dbConnection = DatabaseConnection.getDatabaseConnection(dbFileLocation);
                            // The toggle group lets at most one radio button be selected, so at
                            // most one of these branches runs.
                            if (homework1.isSelected()) {
                                // test tables homework
                                Tables.checkTablesDescription(dbConnection);
                            } else if (homework2.isSelected()) {
                                // test foreign keys homework
                                ForeignKeys.checkKeysDescription(dbConnection);
                                // Homework 2 runs two checks on the same open connection: first
                                // the foreign keys, then the queries read from the chosen query
                                // file.
                                Queries.CheckQueries(dbConnection, queryFileLocation);
                            } else if (homework3.isSelected()) {
                                // test views homework
                                Views.checkViews(dbConnection);
                            }

                            // closes database connection
                            dbConnection.close();
                        } catch (SQLException e) {
                            // if there was an SQLException then close database connection
                            if (dbConnection != null) {
                                // Closing may fail for the same reason the check did; that failure
                                // gets its own alert, shown before the general failure alert
                                // below.
                                try {
                                    dbConnection.close();
                                } catch (SQLException closeException) {
                                    // in case we have error closing the connection
                                    Alert alert = new Alert(Alert.AlertType.ERROR, "Sule programm ja ava uuesti", ButtonType.OK);
                                    alert.showAndWait();
                                }
                            }
                            // showing alert because of SQLException
                            Alert alert = new Alert(Alert.AlertType.ERROR, "Andmebaasi kontrollimine ei õnnestunud",
                                    ButtonType.OK);
                            alert.showAndWait();
                        } finally {
                            // reset checked file names
                            dbFileLocation = "";
                            queryFileLocation = "";
                            testDatabaseButton.setDisable(true);
                        }
                    }
                }
        );

        homework1 = new RadioButton("Tabelite loomine");
        homework2 = new RadioButton("V\u00e4lisv\u00f5tmed ja p\u00e4rignud");
        homework3 = new RadioButton("Vaated");

        // A shared ToggleGroup makes the three choices mutually exclusive.
        final ToggleGroup homeworkChoice = new ToggleGroup();
        homework1.setToggleGroup(homeworkChoice);
        homework2.setToggleGroup(homeworkChoice);
        homework3.setToggleGroup(homeworkChoice);

        // Each homework handler sets which choosers apply, disables the check button and forgets
        // earlier file choices, so files picked for one homework are never checked under another.
        homework1.setOnAction(e-> {
            chooseDbFileButton.setDisable(false);
            chooseQueryFileButton.setDisable(true);
            testDatabaseButton.setDisable(true);
            ta.clear();
            dbFileLocation = "";
            queryFileLocation = "";
            System.out.println("Vali andmebaasi fail");
        });

        // Only homework 2 enables the query file chooser, because only its check reads a query
        // file.
        homework2.setOnAction(e-> {
            chooseDbFileButton.setDisable(false);
            chooseQueryFileButton.setDisable(false);
            testDatabaseButton.setDisable(true);
            ta.clear();
            dbFileLocation = "";
            queryFileLocation = "";
            System.out.println("Vali andmebaasi fail ja päringute fail");
        });

        homework3.setOnAction(e-> {
            chooseDbFileButton.setDisable(false);
            chooseQueryFileButton.setDisable(true);
            testDatabaseButton.setDisable(true);
            ta.clear();
            dbFileLocation = "";
            queryFileLocation = "";
            System.out.println("Vali andmebaasi fail");
        });

        // Grid constraints are column then row. The question label sits on row 0 and the three
        // homeworks side by side on row 1. Under them on row 2 come the database chooser, the
        // query chooser and the check button.
        GridPane inputGridPane = new GridPane();
        Label labelfirst = new Label("Millise kodutööga on tegemist?");
        GridPane.setConstraints(labelfirst, 0, 0);
        GridPane.setConstraints(homework1, 0, 1);
        GridPane.setConstraints(homework2, 1, 1);
        GridPane.setConstraints(homework3, 2, 1);
        GridPane.setConstraints(chooseDbFileButton, 0, 2);
        GridPane.setConstraints(chooseQueryFileButton, 1, 2);
        GridPane.setConstraints(testDatabaseButton, 2, 2);
        inputGridPane.setVgap(10);
        inputGridPane.setHgap(60);
        inputGridPane.getChildren()
                .addAll(labelfirst, homework1, homework2, homework3,
                        chooseDbFileButton, chooseQueryFileButton, testDatabaseButton);


        final Pane rootGroup = new VBox(12);
        rootGroup.getChildren().add(inputGridPane);
        rootGroup.getChildren().add(ta);
        rootGroup.setPadding(new Insets(12, 12, 12, 12));

        // The scene is created without explicit dimensions, so the window takes the preferred size
        // of its content: the 800 by 600 text area plus the controls, spacing and padding.
        primaryStage.setScene(new Scene(rootGroup));
        primaryStage.show();
    }

    /**
     * OutputStream that appends whatever the redirected PrintStream writes to the text area.
     * Multi-byte writes go through the decoding method, and single-byte writes go through the
     * switch below.
     */
    public static class Console extends OutputStream {
        private TextArea output;

        /**
         * Constructor
         * @param ta
         */
        public Console(TextArea ta) {
            this.output = ta;
        }

        /**
         * Decodes each chunk the PrintStream writes as UTF-8, so that every letter, not only the
         * Estonian ones that write(int) maps, reaches the text area whole.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The offset and length limit decoding to the slice just written, not the whole buffer
            // array.
            output.appendText(new String(b, off, len, StandardCharsets.UTF_8));
        }

        /**
         * OutputStream character virgule korrigeerimine ja prinditavale lisamine
         * @param b character encoded in integer
         * @throws IOException
         */
        @Override
        public void write(int b) throws IOException {
            // UTF-8 second bytes of Estonian letters; the lead byte 0xC3 (-61) is skipped
            switch(b) {
                // The cases are negative because a signed byte passed on as an int arrives below
                // zero when it is above 0x7F.
                case -124:
                    output.appendText("\u00C4");
                    break;
                case -107:
                    output.appendText("\u00D5");
                    break;
                case -106:
                    output.appendText("\u00D6");
                    break;
                case -100:
                    output.appendText("\u00DC");
                    break;
                // Example: ä is written as 0xC3 0xA4. 0xA4 is 164, which as a signed byte is 164 -
                // 256 = -92, so this case appends ä, while the preceding -61 appended nothing.
                case -92:
                    output.appendText("\u00E4");
                    break;
                case -75:
                    output.appendText("\u00F5");
                    break;
                case -74:
                    output.appendText("\u00F6");
                    break;
                case -68:
                    output.appendText("\u00FC");
                    break;
                // The lead byte produces no text; the byte after it supplies the whole letter.
                case -61:
                    break;
                default:
                    // Other values are cast straight to a char, so one byte becomes one character;
                    // this matches ASCII bytes from 0 to 127.
                    output.appendText(String.valueOf((char) b));
            }
        }
    }
}
