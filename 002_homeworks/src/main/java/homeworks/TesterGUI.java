/*
 * Shows a JavaFX window where the user picks one of three homework checks, then a .db database
 * file and, for the second check, also a .txt query file, and runs the matching checker against
 * that database. The radio buttons, the two file buttons and the check button share the fields
 * dbFileLocation and queryFileLocation, where an empty string means no file has been picked yet.
 * Picking a homework clears both paths and enables the file buttons, and picking files enables the
 * check button. Running a check resets both paths and disables that button again, so each run
 * needs fresh file choices. Checker output reaches the text area through the Console stream
 * installed as System.out and System.err.
 */
package homeworks;

import connection.DatabaseConnection;

import homeworks.foreignKeysAndQueries.ForeignKeys;
import homeworks.foreignKeysAndQueries.Queries;
import homeworks.tableCreation.Tables;
import homeworks.views.Views;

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

public class TesterGUI extends Application {
    /**
     * Absolute path of the chosen database; null until a homework is picked, then set to "" by
     * each homework choice and again after each run.
     */
    private String dbFileLocation;
    /**
     * Absolute path of the chosen query file; only the second homework's check reads it, and it
     * follows the same reset rules as the database path.
     */
    private String queryFileLocation;
    private RadioButton homework1;
    private RadioButton homework2;
    private RadioButton homework3;
    private TextArea ta;

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) {
        primaryStage.setTitle("Sissejuhatus andmebaasidesse kodutöö testija");

        // The extension filters limit the dialogs to .db and .txt files respectively.
        final FileChooser dbFileChooser = new FileChooser();
        dbFileChooser.setTitle("Vali testitav andmebaas");
        dbFileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Database file", "*.db"));

        final FileChooser queryFileChooser = new FileChooser();
        queryFileChooser.setTitle("Vali testitavate päringute fail");
        queryFileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Text file", "*.txt"));

        final Button chooseDbFileButton = new Button("Vali andmebaas");
        final Button chooseQueryFileButton = new Button("Vali päringute fail");
        final Button testDatabaseButton = new Button("Kontrolli");
        // All three buttons start disabled. The file buttons open only after a homework is picked,
        // because the radio handlers are what set both paths to "" and the enable checks below
        // compare against "".
        testDatabaseButton.setDisable(true);
        chooseDbFileButton.setDisable(true);
        chooseQueryFileButton.setDisable(true);

        ta = new TextArea();
        ta.setWrapText(true);
        ta.setPrefWidth(800);
        ta.setPrefHeight(600);
        // Everything the checkers print goes through System.out, so redirecting it here makes
        // their reports appear in the text area. The stream is UTF-8, which Console decodes.
        Console console = new Console(ta);
        PrintStream ps = null;
        try {
            ps = new PrintStream(console, true, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
        }
        System.setOut(ps);
        // Error output goes to the same stream, so error messages from the checkers also land in
        // the text area.
        System.setErr(ps);

        chooseDbFileButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(final ActionEvent e) {
                // showOpenDialog returns null when the dialog is cancelled, which leaves the
                // previous path and button state untouched.
                File file = dbFileChooser.showOpenDialog(primaryStage);
                if (file != null) {
                    dbFileLocation = file.getAbsolutePath();
                    System.out.println("Andmebaasi fail valitud");
                    // Enables checking at once unless the second homework is selected and no query
                    // file is set; with homework 2 and queryFileLocation "" the button stays
                    // disabled until the query file handler runs.
                    if (!homework2.isSelected() || !"".equals(queryFileLocation)) {
                        testDatabaseButton.setDisable(false);
                    }
                }
            }
        });

        chooseQueryFileButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(final ActionEvent e) {
                File file = queryFileChooser.showOpenDialog(primaryStage);
                if (file != null) {
                    System.out.println("Päringute fail valitud");
                    queryFileLocation = file.getAbsolutePath();
                    // Only the second homework enables this button, so here the check button opens
                    // once a database path is already set.
                    if (!"".equals(dbFileLocation)) {
                        testDatabaseButton.setDisable(false);
                    }
                }
            }
        });

        testDatabaseButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Clears the previous report so only this run's output is shown.
                ta.clear();
                Connection dbConnection = null;
                try {
                    dbConnection = DatabaseConnection.getDatabaseConnection(dbFileLocation);
                    // The toggle group allows at most one selection, and the check button is
                    // reachable only after a homework was picked, so one checker branch runs.
                    if (homework1.isSelected()) { // Homework 1
                        Tables.checkTables(dbConnection);
                    } else if (homework2.isSelected()) { // Homework 2
                        ForeignKeys.checkKeysDescription(dbConnection);
                        Queries.checkQueries(dbConnection, queryFileLocation);
                    } else if (homework3.isSelected()) { // Homework 3
                        Views.checkViews(dbConnection);
                    }
                    dbConnection.close();
                } catch (SQLException e) {
                    // The connection is null when opening it threw, so it is closed only if it
                    // exists; if closing also fails, an alert asks for a restart before the
                    // general failure alert is shown.
                    if (dbConnection != null) {
                        try {
                            dbConnection.close();
                        } catch (SQLException e1) {
                            Alert alert = new Alert(Alert.AlertType.ERROR, "Sule programm ja ava uuesti", ButtonType.OK);
                            alert.showAndWait();
                        }
                    }
                    Alert alert = new Alert(Alert.AlertType.ERROR, "Andmebaasi kontrollimine ei õnnestunud", ButtonType.OK);
                    alert.showAndWait();
                } finally {
                    // Runs however the handler ends, so both files must be picked again and the
                    // button re-enabled by the file handlers before the next run.
                    dbFileLocation = "";
                    queryFileLocation = "";
                    testDatabaseButton.setDisable(true);
                }
            }
        });

        homework1 = new RadioButton("Tabelite loomine");
        homework2 = new RadioButton("Välisvõtmed ja pärignud");
        homework3 = new RadioButton("Vaated");

        // Sharing one toggle group makes the three homework choices exclusive.
        ToggleGroup homeworkChoice = new ToggleGroup();
        homework1.setToggleGroup(homeworkChoice);
        homework2.setToggleGroup(homeworkChoice);
        homework3.setToggleGroup(homeworkChoice);

        // Each homework handler enables the file buttons its check needs, disables the check
        // button, empties the report and resets both paths to "", which the file handlers treat as
        // not chosen; the first and third keep the query file button disabled.
        homework1.setOnAction(e -> {
            chooseDbFileButton.setDisable(false);
            chooseQueryFileButton.setDisable(true);
            testDatabaseButton.setDisable(true);
            ta.clear();
            dbFileLocation = "";
            queryFileLocation = "";
            System.out.println("Vali andmebaasi fail");
        });
        // The only homework that enables the query file button, since its check also reads the
        // query file.
        homework2.setOnAction(e -> {
            chooseDbFileButton.setDisable(false);
            chooseQueryFileButton.setDisable(false);
            testDatabaseButton.setDisable(true);
            ta.clear();
            dbFileLocation = "";
            queryFileLocation = "";
            System.out.println("Vali andmebaasi fail ja päringute fail");
        });
        homework3.setOnAction(e -> {
            chooseDbFileButton.setDisable(false);
            chooseQueryFileButton.setDisable(true);
            testDatabaseButton.setDisable(true);
            ta.clear();
            dbFileLocation = "";
            queryFileLocation = "";
            System.out.println("Vali andmebaasi fail");
        });

        // Row 0 holds the prompt, row 1 the three homework choices in columns 0 to 2, and row 2
        // the three buttons beneath them.
        GridPane inputGridPane = new GridPane();
        Label labelfirst = new Label("Millise kodutööga on tegemist?");
        GridPane.setConstraints(labelfirst, 0, 0);
        GridPane.setConstraints(homework1, 0, 1);
        GridPane.setConstraints(homework2, 1, 1);
        GridPane.setConstraints(homework3, 2, 1);
        GridPane.setConstraints(chooseDbFileButton, 0, 2);
        GridPane.setConstraints(chooseQueryFileButton, 1, 2);
        GridPane.setConstraints(testDatabaseButton, 2, 2);
        // Set spacing between nodes
        inputGridPane.setVgap(10);
        inputGridPane.setHgap(60);
        inputGridPane.getChildren().addAll(
                labelfirst,
                homework1,
                homework2,
                homework3,
                chooseDbFileButton,
                chooseQueryFileButton,
                testDatabaseButton
        );

        // Stacks the grid above the text area with 12-pixel gaps and padding on every side.
        Pane rootGroup = new VBox(12);
        rootGroup.getChildren().add(inputGridPane);
        rootGroup.getChildren().add(ta);
        rootGroup.setPadding(new Insets(12, 12, 12, 12));

        primaryStage.setScene(new Scene(rootGroup));
        primaryStage.show();
    }

    /**
     * OutputStream that appends whatever is written to it straight to the given text area; it
     * keeps no buffer, so each write call shows up immediately.
     */
    public static class Console extends OutputStream {
        private TextArea output;

        public Console(TextArea ta) {
            this.output = ta;
        }

        /**
         * Decodes each chunk the PrintStream writes as UTF-8, so every letter stays whole.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            output.appendText(new String(b, off, len, StandardCharsets.UTF_8));
        }

        @Override
        public void write(int i) throws IOException {
            // Single-byte writes are mapped case by case: each listed value appends the letter
            // named in its case, -61 appends nothing, and any other value is cast to char and
            // appended.
            switch (i) {
                case -124:
                    output.appendText("Ä");
                    break;
                case -92:
                    output.appendText("ä");
                    break;
                case -106:
                    output.appendText("Ö");
                    break;
                case -74:
                    output.appendText("ö");
                    break;
                case -75:
                    output.appendText("õ");
                    break;
                case -107:
                    output.appendText("Õ");
                    break;
                case -100:
                    output.appendText("Ü");
                    break;
                case -68:
                    output.appendText("ü");
                    break;
                case -61:
                    // skip
                    break;
                default:
                    output.appendText(String.valueOf((char) i));
                    break;
            }
        }
    }
}
