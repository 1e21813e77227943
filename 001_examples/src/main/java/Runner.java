/*
 * Builds a JavaFX window that checks a chosen database file against one of three homework checks.
 * Picking a radio button enables only the file choosers that homework needs. The chooser handlers
 * store absolute paths in the two location fields and enable the check button once the required
 * files are set. The check button opens a connection from the database path, runs the selected
 * checks, then clears both paths and disables itself, so each run needs fresh file choices. All
 * System.out and System.err text, including the checkers' reports, is redirected through Console
 * into the text area.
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

public class Runner extends Application {
    /**
     * An empty string means no file has been chosen yet. The handlers compare against it rather
     * than against null, and the check handler resets both paths to it.
     */
    private String dbFileLocation = "";
    private String queryFileLocation = "";
    /**
     * These are assigned later in start, but the handlers read them only when clicked, after
     * assignment, so the order inside start works.
     */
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

        FileChooser dbFileChooser = new FileChooser();
        dbFileChooser.setTitle("Vali testitav andmebaas");
        dbFileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Database file", "*.db"));
        FileChooser queryFileChooser = new FileChooser();
        queryFileChooser.setTitle("Vali testitavate päringute fail");
        queryFileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Text file", "*.txt"));
        //buttons
        Button chooseDbFileButton = new Button("Vali andmebaas");
        Button chooseQueryFileButton = new Button("Vali päringute fail");
        Button testDatabaseButton = new Button("Kontrolli");
        // All three buttons start disabled, so nothing can be chosen or run until a homework radio
        // button is picked.
        testDatabaseButton.setDisable(true);
        chooseDbFileButton.setDisable(true);
        chooseQueryFileButton.setDisable(true);
        //output console
        ta = new TextArea();
        ta.setWrapText(true);
        ta.setPrefWidth(800);
        ta.setPrefHeight(600);
        Console console = new Console(ta);
        PrintStream ps = null;
        try {
            // Autoflush true makes each println reach the text area at once, and the UTF-8 name
            // matches the decoding in Console's chunk write.
            ps = new PrintStream(console, true, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException ex) {
            //this does not ever happen... :)
        }
        //intercept output and errors
        System.setOut(ps);
        System.setErr(ps);
        //choosing files logic
        chooseDbFileButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(final ActionEvent e) {
                File file = dbFileChooser.showOpenDialog(primaryStage);
                if (file != null) {
                    dbFileLocation = file.getAbsolutePath();
                    //If we are checking foreign keys, we already need to have a query file selected.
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
                if (file != null){
                    queryFileLocation = file.getAbsolutePath();
                    // Picking the query file first leaves the button disabled until a database is
                    // chosen, which then enables it through the condition above.
                    if (!"".equals(dbFileLocation)) {
                        //If both files are selected, we can begin testing the database
                        testDatabaseButton.setDisable(false);
                    }
                }
            }
        });
        //file checking button
        testDatabaseButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Clears the previous run's output before the new checks print into the area.
                ta.clear();
                // Try-with-resources closes the connection after the checks, also when they throw.
                try (Connection dbConnection = DatabaseConnection.getDatabaseConnection(dbFileLocation)) {
                    if (homework1.isSelected()) {
                            Tables.checkTablesDescription(dbConnection);
                    }
                    else if (homework2.isSelected()){
                            ForeignKeys.checkKeysDescription(dbConnection);
                            Queries.CheckQueries(dbConnection, queryFileLocation);
                    }else if(homework3.isSelected()){
						Views.checkViews(dbConnection);
					}
                } catch (SQLException e) {
                    System.out.println(e);
                    e.printStackTrace();
                    Alert alert = new Alert(Alert.AlertType.ERROR, "Andmebaasi kontrollimine ei õnnestunud", ButtonType.OK);
                    alert.showAndWait();
                } finally {
                    // Both paths are reset whether the check passed or failed, so the next run
                    // needs new file choices.
                    dbFileLocation = "";
                    queryFileLocation = "";
                    testDatabaseButton.setDisable(true);
                }
            }
        });
        //radio buttons
        homework1 = new RadioButton("Tabelite loomine");
        homework2 = new RadioButton("Välisvõtmed ja pärignud");
        homework3 = new RadioButton("Vaated");
        // The toggle group keeps at most one homework selected, so at most one branch in the check
        // handler runs.
        ToggleGroup homeworkChoice = new ToggleGroup();
        homework1.setToggleGroup(homeworkChoice);
        homework2.setToggleGroup(homeworkChoice);
		homework3.setToggleGroup(homeworkChoice);
        // Switching homework disables the check button but keeps any stored paths, e.g. a database
        // picked under homework 1 still counts when a query file is chosen under homework 2.
        homework1.setOnAction(e -> {
            chooseDbFileButton.setDisable(false);
            chooseQueryFileButton.setDisable(true);
            testDatabaseButton.setDisable(true);
        });
        homework2.setOnAction(e -> {
            chooseDbFileButton.setDisable(false);
            chooseQueryFileButton.setDisable(false);
            testDatabaseButton.setDisable(true);
        });
		homework3.setOnAction(e -> {
            chooseDbFileButton.setDisable(false);
            chooseQueryFileButton.setDisable(true);
            testDatabaseButton.setDisable(true);
        });
        //layout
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
        inputGridPane.getChildren().addAll(labelfirst, homework1, homework2, homework3, chooseDbFileButton, chooseQueryFileButton, testDatabaseButton);
        // The vertical box stacks the controls grid above the output area with 12-pixel spacing
        // and padding.
        Pane rootGroup = new VBox(12);
        rootGroup.getChildren().add(inputGridPane);
        rootGroup.getChildren().add(ta);
        rootGroup.setPadding(new Insets(12, 12, 12, 12));
        primaryStage.setScene(new Scene(rootGroup));
        primaryStage.show();
    }
    //used for capturing out and error output
    public static class Console extends OutputStream {
        private TextArea output;
        public Console(TextArea ta) {
            this.output = ta;
        }

        //decodes each chunk the PrintStream writes as UTF-8, so every letter stays whole
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            output.appendText(new String(b, off, len, StandardCharsets.UTF_8));
        }

        /**
         * The single-value path appends the listed letters for the listed values, appends nothing
         * for -61, and casts any other value straight to a char.
         */
        @Override
        public void write(int i) throws IOException {
            //turns the signed UTF-8 bytes of Estonian letters back into characters
            switch(i) {
                case -124:
                    output.appendText("Ä");
                    break;
                case -107:
                    output.appendText("Õ");
                    break;
                case -106:
                    output.appendText("Ö");
                    break;
                case -100:
                    output.appendText("Ü");
                    break;
                case -92:
                    output.appendText("ä");
                    break;
                case -75:
                    output.appendText("õ");
                    break;
                case -74:
                    output.appendText("ö");
                    break;
                case -68:
                    output.appendText("ü");
                    break;
                case -61:
                    //piece of a character
                    break;
                default:
                    //accept default
                    output.appendText(String.valueOf((char) i));
            }
        }
    }
}
