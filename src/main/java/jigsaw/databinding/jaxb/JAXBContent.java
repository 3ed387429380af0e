/*
 * Adapts the generated ContentType to the Content interface: matter text, a list of extensions, a
 * model enum and a template flag. The extension list is stored as one comma-separated string,
 * joined on write and split with StringTokenizer on read. The model enum is stored as its
 * lowercase name. JAXBArgument creates these adapters both to copy content into its ArgumentType
 * and to read it back out.
 */
package jigsaw.databinding.jaxb;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jigsaw.databinding.types.Content;
import jigsaw.databinding.types.Model;
import jigsaw.xml.application.ContentType;

class JAXBContent implements Content {

    private final ContentType adapteeContent;

    /**
     * Separator used both to join the extensions and to split them again.
     */
    private static final String COMMA = ",";

    JAXBContent(ContentType adapteeContent) {

        this.adapteeContent = adapteeContent;

    }

    public JAXBContent(Content content) {

        adapteeContent = new ContentType();

        // With a null source the element stays empty, and its model and extensions are never set.
        if (content == null) {

            return;

        }

        adapteeContent.setMatter(content.getMatter());

        // A null list leaves the extensions string unset rather than empty.
        if (content.getExtensions() != null) {

            String csv = "";

            for (String extension : content.getExtensions()) {

                // Each extension is followed by a comma, so ["xml","txt"] builds "xml,txt,".
                csv = csv + extension + COMMA;
            }

            // Drops the trailing comma, turning "xml,txt," into "xml,txt". An empty list leaves
            // "", with nothing to trim.
            if (!csv.isEmpty()) {

                csv = csv.substring(0, csv.length() - 1);

            }

            adapteeContent.setExtensions(csv);

        }

        // Enumerates
        switch (content.getModel()) {

            // The source's model must not be null, as the switch would throw NullPointerException.
            // A constant with no case leaves the model unset.
            case DIRECTORY:

                adapteeContent.setModel("directory");

                break;

            case EXPAND:

                adapteeContent.setModel("expand");

                break;

            case REGULAR:

                adapteeContent.setModel("regular");

                break;

            case REPLACE:

                adapteeContent.setModel("replace");

                break;

        }

        adapteeContent.setTemplate(content.isTemplate());

    }

    ContentType getContentType() {

        return adapteeContent;

    }

    @Override
    public String getMatter() {

        return adapteeContent.getMatter();

    }

    @Override
    public List<String> getExtensions() {

        List<String> extensions = new ArrayList<>();

        // StringTokenizer skips empty tokens, so "xml,,txt" gives ["xml","txt"] and "" gives an
        // empty list.
        StringTokenizer tokenizer = new StringTokenizer(adapteeContent.getExtensions(), COMMA);

        while (tokenizer.hasMoreTokens()) {

            extensions.add(tokenizer.nextToken());

        }

        return extensions;

    }

    @Override
    public Model getModel() {

        // Case-sensitive lookup; a string other than the four names returns null.
        Model model = null;

        if (adapteeContent.getModel().equals("directory")) {

            model = Model.DIRECTORY;

        } else if (adapteeContent.getModel().equals("expand")) {

            model = Model.EXPAND;

        } else if (adapteeContent.getModel().equals("regular")) {

            model = Model.REGULAR;

        } else if (adapteeContent.getModel().equals("replace")) {

            model = Model.REPLACE;

        }

        return model;

    }

    @Override
    public boolean isTemplate() {

        return adapteeContent.isTemplate();

    }

    @Override
    public void setMatter(String matter) {

        adapteeContent.setMatter(matter);

    }

    @Override
    public void setExtensions(List<String> extensions) {

        // Same join as the copying constructor, but a null list here throws NullPointerException
        // from the loop instead of being skipped.
        String csv = "";

        for (String extension : extensions) {

            csv = csv + extension + COMMA;

        }

        if (!csv.isEmpty()) {

            csv = csv.substring(0, csv.length() - 1);

        }

        adapteeContent.setExtensions(csv);

    }

    @Override
    public void setModel(Model model) {

        // Enumerates
        switch (model) {

            // A null model throws NullPointerException, and only these four constants are stored.
            case DIRECTORY:

                adapteeContent.setModel("directory");

                break;

            case EXPAND:

                adapteeContent.setModel("expand");

                break;

            case REGULAR:

                adapteeContent.setModel("regular");

                break;

            case REPLACE:

                adapteeContent.setModel("replace");

                break;

        }

    }

    @Override
    public void setTemplate(boolean template) {

        adapteeContent.setTemplate(template);

    }

}
