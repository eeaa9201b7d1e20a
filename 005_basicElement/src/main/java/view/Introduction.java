/*
 * Builds the start screen: a left column with a welcome title, logo, version and four link items,
 * and a right column with a new-project button, a flowing list of recent projects and cancel and
 * open-file buttons. The constructor creates the cancel and new-project buttons first, then
 * buildInfo and buildProjects fill the two columns before they are placed in the grid. addProject
 * appends project cards to the list made by buildProjects, and setFirstTimeOpen relabels the
 * cancel button. Buttons and items are public fields so callers can attach their own handlers.
 */
package view;

import basicElement.device.AllDevices;

import com.galrolia.utils.fx.css.CSSConstants;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

import main.Main;
import main.application.CssFiles;
import main.application.ResourcesImagesIIS;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

public class Introduction extends GridPane {

    /**
     * Style class given to whichever new-document label buildProjects picks.
     */
    private static final String LABEL_NEW_DOCUMENT = "labelNewDocument";
    public VBox info;
    public HBox tuto;
    public HBox news;
    public HBox update;
    public HBox support;
    public VBox projects;

    /**
     * Created in buildProjects during construction; addProject appends to it.
     */
    private FlowPane existingProjectList;

    public InscButton btnCancel;
    public InscButton newProjectBtn;
    public InscButton btnOpenFile;

    /**
     * Create new instance of Introduction
     *
     * @see Introduction
     */
    public Introduction() {
        // Create new instance
        btnCancel = new InscButton(I18N.get(108));
        // Both buttons must exist here, because buildProjects styles them and sets this one's
        // graphic.
        newProjectBtn = new InscButton();

        // Fixed minimum size of 1075 by 578 for the whole screen.
        this.setMinWidth(1075);
        this.setMinHeight(578);

        newProjectBtn.setName("New Project");

        // Add css
        this.getStylesheets().add(CssFiles.INTERFACE);
        this.getStylesheets().add(CSSConstants.MAIN_CSS);

        // Set ui id
        this.setId("introduction");

        // Create all components
        this.projects = new VBox();
        this.projects.getStyleClass().add("projects");

        this.info = new VBox();
        this.info.getStyleClass().add("info");

        //import background
        ImageView background = new ImageView(ResourcesImagesIIS.getImage("information-background.png"));

        //Container to display background
        VBox infoBackGround = new VBox(background);
        // The background image is drawn at 20% opacity behind the info column.
        background.setOpacity(0.2);

        infoBackGround.getStyleClass().add("infoBackGround");

        this.buildInfo();
        this.buildProjects();

        // Add all components to view
        this.add(new Pane(infoBackGround, info), 0, 0);
        this.add(projects, 1, 0);
        GridPane.setHgrow(projects, Priority.ALWAYS);


    }

    /**
     * Create the right part who contains recently open projects
     *
     * @see #projects
     */
    private void buildProjects() {
        this.existingProjectList = new FlowPane();

        // set Id for css
        this.existingProjectList.setId("existingProjectsList");

        // Create open file button
        this.btnOpenFile = new InscButton(I18N.get(536));

        this.btnOpenFile.getStyleClass().addAll("button-primary", "btnOpenFile");
        // btnCancel is built in the constructor, so it is only styled here.
        this.btnCancel.getStyleClass().addAll("button-secondary", "btnCancel");

        HBox btnSpacer = new HBox();

        VBox newDocument = new VBox();
        newDocument.getStyleClass().add("newDocument");

        this.newProjectBtn.getStyleClass().addAll("btnNewDocument");


        // Chosen once at construction: a non-null result from AllDevices.getFlim() selects the
        // FLIM label and icon, otherwise the MDA ones.
        if (AllDevices.getFlim() != null) {
            Label newFlimDocumentLabel = new Label(I18N.get(481));
            newFlimDocumentLabel.getStyleClass().addAll(LABEL_NEW_DOCUMENT);
            newDocument.getChildren().addAll(newProjectBtn, newFlimDocumentLabel);
            newProjectBtn.setGraphic(new ImageView(ResourcesImagesIIS.getImage("iconFLIM.png")));
        } else {
            Label newMdaDocumentLabel = new Label(I18N.get(484));
            newMdaDocumentLabel.getStyleClass().addAll(LABEL_NEW_DOCUMENT);
            newDocument.getChildren().addAll(newProjectBtn, newMdaDocumentLabel);
            newProjectBtn.setGraphic(new ImageView(ResourcesImagesIIS.getImage("iconMDA.png")));
        }
        // The spacer takes all spare width, pushing cancel and open-file to the right edge.
        HBox.setHgrow(btnSpacer, Priority.ALWAYS);

        HBox btnPane = new HBox(btnSpacer, btnCancel, btnOpenFile);
        btnPane.getStyleClass().addAll("btnPane");

        VBox spacer = new VBox();
        // This spacer keeps at least 20 pixels and grows vertically, keeping the button row at the
        // bottom of the column.
        spacer.setMinHeight(20);
        VBox.setVgrow(spacer, Priority.ALWAYS);

        VBox scrollPaneRoot = new VBox();
        // A Group is not resizable, so the new-document box keeps its preferred size rather than
        // stretching to the VBox width.
        Group pane = new Group(newDocument);
        pane.setId("newProjectPane");
        scrollPaneRoot.getChildren().addAll(pane, existingProjectList);
        scrollPaneRoot.setId("projectsList");

        ScrollPane scrollPane = new ScrollPane(scrollPaneRoot);
        // Fitting to width lets the flow pane wrap project cards to the visible width instead of
        // widening horizontally.
        scrollPane.setFitToWidth(true);

        projects.getChildren().addAll(scrollPane, spacer, btnPane);
    }

    /**
     * Create the left part who contains all important information
     *
     * @see #info
     */
    private void buildInfo() {
        // Create title, logo and version
        Label welcome = new Label(I18N.get(887));
        welcome.getStyleClass().add("welcome");

        String version = Main.getVersion();
        Label versionLabel = new Label(I18N.get(870,version));
        // A null version only hides the label; it stays managed, so it still takes its space.
        versionLabel.setVisible(version != null);
        versionLabel.getStyleClass().add("version");

        ImageView logo = new ImageView(ResourcesImagesIIS.LOGO_FULL);
        logo.setFitWidth(258);
        logo.setPreserveRatio(true);

        VBox vBoxTitle = new VBox(welcome, logo, versionLabel);
        vBoxTitle.getStyleClass().add("vboxTitle");

        info.getChildren().addAll(vBoxTitle);

        // Each item pairs an icon with a title and subtitle, and its last argument becomes a style
        // class naming the item.
        this.tuto = generateItem(Ionicons.ION_IOS_INFORMATION_OUTLINE, "New to Acme Imaging ?", "Get started with these tutorials", "tuto");
        this.update = generateItem(Ionicons.ION_IOS_CLOUD_DOWNLOAD_OUTLINE, "Updates", "Bug fixes and improvements", "update");
        this.news = generateItem(Ionicons.ION_IOS_PAPER_OUTLINE, "News Northwind Optics", "Northwind Optics's innovation", "news");
        this.support = generateItem(Ionicons.ION_IOS_HELP_OUTLINE, "Support page", "Frequently Asked Questions", "support");

        VBox vBoxItems = new VBox(tuto);
        vBoxItems.getStyleClass().add("vboxItems");
    }

    /**
     * Create an item with an icon, a title and a subtitle
     *
     * @return the item
     */
    private static HBox generateItem(Ikon icon, String title, String subtitle, String styleClass) {
        HBox res = new HBox();
        res.getStyleClass().add("item");

        FontIcon iconView = new FontIcon();
        iconView.setIconCode(icon);
        iconView.getStyleClass().add("icon");
        // Icons are drawn 40 pixels in size.
        iconView.setIconSize(40);

        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("title");

        Label subtitleLabel = new Label(subtitle);
        subtitleLabel.getStyleClass().add("subtitle");

        VBox vBox = new VBox(titleLabel, subtitleLabel);
        vBox.getStyleClass().add("vbox");

        res.getChildren().addAll(iconView, vBox);
        return res;
    }

    /**
     * Appends one card, a thumbnail button above a name label, to the recent-project list in call
     * order, and returns the button so the caller can attach its action.
     */
    public InscButton addProject(final String name, final Image image) {
        InscButton projectBtn = new InscButton();
        projectBtn.setName("Open project : " + name);
        projectBtn.getStyleClass().addAll("btnProject");
        Label projectLabel = new Label(name);
        projectLabel.getStyleClass().addAll("labelProject");

        VBox newProject = new VBox(projectBtn, projectLabel);
        newProject.getStyleClass().addAll("project");

        ImageView imageView = new ImageView(image);

        imageView.setFitHeight(100);
        imageView.setFitWidth(100);
        // The thumbnail is scaled to fit 100 by 100 with its aspect ratio kept, so one side may be
        // shorter than 100.
        imageView.setPreserveRatio(true);

        // The clip rounds the corners with arcs of 11 and cuts anything outside a 100 by 100
        // square.
        Rectangle clip = new Rectangle(100, 100);
        clip.setArcHeight(11);
        clip.setArcWidth(11);
        imageView.setClip(clip);

        projectBtn.setGraphic(imageView);

        this.existingProjectList.getChildren().add(newProject);

        // One tooltip showing the full name serves both the button and the label.
        Tooltip tooltip = new Tooltip(name);
        projectBtn.setTooltip(tooltip);
        projectLabel.setTooltip(tooltip);
        return projectBtn;
    }

    public void setFirstTimeOpen(boolean b) {
        // True shows the first-time text; false restores the text set in the constructor.
        btnCancel.setText(b ? I18N.get(283) : I18N.get(108));
    }
}
