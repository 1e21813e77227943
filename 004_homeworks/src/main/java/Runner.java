/*
 * JavaFX window for picking a homework type, a database file and, for homework 2, a query file,
 * then running the matching checks from Tables, ForeignKeys with Queries, or Views. Standard
 * output and error are redirected into a text area through Console, so whatever the checks print
 * appears in the window. All three buttons start disabled: choosing a homework enables the file
 * choosers, and choosing files enables the check button once every path that homework needs is
 * set. The chosen paths live in fields shared by the event handlers.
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

public class Runner extends Application{
	
	/**
	 * Set by the file-chooser handlers and read by the check handler; null until a file is chosen.
	 */
	private String dbFileLocation;
	private String queryFileLocation;

	/**
	 * Assigned near the end of start, after the handlers that read them are defined; the handlers
	 * only run on clicks, once the fields are set.
	 */
	private RadioButton homework1;
	private RadioButton homework2;
	private RadioButton homework3;

	public static void main(String[] args) {
		// launch creates a Runner instance and calls start on the JavaFX application thread.
		launch(args);
	}
	
	public void start(Stage primaryStage) {
		primaryStage.setTitle("Sissejuhatus andmebaasidesse kodutöö testija");
		FileChooser dbFileChooser = new FileChooser();
		dbFileChooser.setTitle("Vali testitav andmebaas");
		dbFileChooser.getExtensionFilters()
				.add(new FileChooser.ExtensionFilter("Database file", "*.db"));
		FileChooser queryFileChooser = new FileChooser();
		queryFileChooser.setTitle("Vali testitavate päringute fail");
		queryFileChooser.getExtensionFilters()
				.add(new FileChooser.ExtensionFilter("Text file", "*.txt"));
		
		Button chooseDbFileButton = new Button("Vali andmebaas");
		Button chooseQueryFileButton = new Button("Vali päringute fail");
		Button testDatabaseButton = new Button("Kontrolli");
		// Nothing can be run or chosen until a homework radio button is selected.
		testDatabaseButton.setDisable(true);
		chooseDbFileButton.setDisable(true);
		chooseQueryFileButton.setDisable(true);
		TextArea ta = new TextArea();
		ta.setWrapText(true);
		ta.setPrefWidth(800);
		ta.setPrefHeight(600);
		Console console = new Console(ta);
		PrintStream ps =null;
		try {
		    // Auto-flush is on, so each println reaches the text area at once; every Java platform
		    // must support UTF-8, so the empty catch is not reached in practice.
		    ps = new PrintStream(console, true, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e1) {};
		// From here on, anything the checks print to standard output or error ends up in the text
		// area.
		System.setOut(ps);
        System.setErr(ps);
		chooseDbFileButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent e) {
				File file = dbFileChooser.showOpenDialog(primaryStage);
				if (file != null) {
					dbFileLocation = file.getAbsolutePath();
					// The check button is enabled unless homework 2 still lacks a query file, e.g.
					// homework 1 with a database chosen enables it at once.
					if(!homework2.isSelected() || (queryFileLocation != null && !"".equals(queryFileLocation))){
						testDatabaseButton.setDisable(false);
					}
				} 
			}
		});
		
		chooseQueryFileButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent e) {
				File file = queryFileChooser.showOpenDialog(primaryStage);
				if(file != null){
					queryFileLocation = file.getAbsolutePath();
					// Enables checking only when a database was chosen before, so picking the
					// query file first waits for the database.
					if(dbFileLocation != null && !"".equals(dbFileLocation)){
						testDatabaseButton.setDisable(false);
					}
				}
			}
		});
		
		testDatabaseButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				// Try-with-resources closes the connection after the checks; an SQLException is
				// printed to the text area and also shown in an error dialog.
				try (Connection dbConnection = DatabaseConnection
							.getDatabaseConnection(dbFileLocation)) {
					// If no radio button is selected, no branch runs and the connection is just
					// opened and closed.
					if(homework1.isSelected()){
						Tables.checkTablesDescription(dbConnection);
					}else if (homework2.isSelected()){
						ForeignKeys.checkKeysDescription(dbConnection);
						Queries.CheckQueries(dbConnection, queryFileLocation);
					}else if (homework3.isSelected()){
						Views.checkViews(dbConnection);
					}	
				} catch (SQLException e) {
					System.out.println(e);
					e.printStackTrace();
					Alert alert = new Alert(Alert.AlertType.ERROR, "Andmebaasi kontrollimine ei õnnestunud", ButtonType.OK);
					alert.showAndWait();
				}
				
			}
		});
		
		homework1 = new RadioButton("Tabelite loomine");
		homework2 = new RadioButton("Välisvõtmed ja pärignud");
		homework3 = new RadioButton("Vaated");
		ToggleGroup homeworkChoice = new ToggleGroup();
		homework1.setToggleGroup(homeworkChoice);
		homework2.setToggleGroup(homeworkChoice);
		homework3.setToggleGroup(homeworkChoice);
		
		homework1.setOnAction(e -> {
			 chooseDbFileButton.setDisable(false);
			 chooseQueryFileButton.setDisable(true);		 
			});
		homework2.setOnAction(e -> {
			 chooseDbFileButton.setDisable(false);
			 chooseQueryFileButton.setDisable(false);		 
			 // Switching to homework 2 re-evaluates the check button, since that homework needs
			 // both a database and a query file.
			 testDatabaseButton.setDisable(dbFileLocation == null || queryFileLocation == null);
			});
		homework3.setOnAction(e -> {
			 chooseDbFileButton.setDisable(false);
			 chooseQueryFileButton.setDisable(true);
			});
		
		
		
		// Row 0 holds the label, row 1 the three homework choices, row 2 the three buttons, each
		// in columns 0 to 2.
		GridPane inputGridPane = new GridPane();
		Label labelfirst = new Label("Millise kodutööga on tegemist");
		GridPane.setConstraints(labelfirst, 0, 0);
		GridPane.setConstraints(homework1, 0, 1);
		GridPane.setConstraints(homework2, 1, 1);
		GridPane.setConstraints(homework3, 2, 1);
		GridPane.setConstraints(chooseDbFileButton, 0, 2);
		GridPane.setConstraints(chooseQueryFileButton, 1, 2);
		GridPane.setConstraints(testDatabaseButton, 2, 2);
		inputGridPane.setVgap(10);
		inputGridPane.setHgap(60);
		inputGridPane.getChildren().addAll(labelfirst,homework1,homework2,homework3,
				chooseDbFileButton,chooseQueryFileButton,testDatabaseButton);
		Pane rootGroup = new VBox(12);
		rootGroup.getChildren().add(inputGridPane);
		rootGroup.getChildren().add(ta);
	    rootGroup.setPadding(new Insets(12, 12, 12, 12));
	    primaryStage.setScene(new Scene(rootGroup));
		primaryStage.show();
	}
	
	/**
	 * OutputStream that appends everything written to it to the given TextArea; used as the target
	 * of the redirected standard streams.
	 */
	public static class Console extends OutputStream {
	    /**
	     * The text area that receives all appended output.
	     */
	    private TextArea output;

	    public Console(TextArea ta) {
	        this.output = ta;
	    }

	    // Decodes each chunk the PrintStream writes as UTF-8, so every letter stays whole.
	    @Override
	    public void write(byte[] b, int off, int len) throws IOException {
	        output.appendText(new String(b, off, len, StandardCharsets.UTF_8));
	    }

	    // Maps the UTF-8 trailing bytes of Estonian letters; the 0xC3 lead byte is skipped.
	    @Override
	    public void write(int i) throws IOException {
	    	// A byte passed on as an int arrives sign-extended, so bytes of 0x80 and above arrive
	    	// negative, as in these case labels. ASCII bytes fall through to the default case.
	    	switch (i){
	    	case -61: break;
	    	case -106: output.appendText("Ö"); break;
	    	case -68: output.appendText("ü"); break;
	        case -124: output.appendText("Ä"); break;
	        case -92: output.appendText("ä"); break;
	        case -100: output.appendText("Ü"); break;
	        case -74: output.appendText("ö"); break;
	        case -75: output.appendText("õ"); break;
	        case -107: output.appendText("Õ"); break;
	        default: 
	    	// Any other value is appended as the char with that code.
	    	output.appendText(String.valueOf((char) i));
	    	}
	    }
	}

}
