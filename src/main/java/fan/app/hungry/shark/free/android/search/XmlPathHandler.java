package fan.app.hungry.shark.free.android.search;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Tracks the dotted path of open elements, such as "SearchSuggestion.Section.Item", and reports
 * each start and end tag to subclasses.
 */
public abstract class XmlPathHandler extends DefaultHandler {
	
	private StringBuffer mText;
	protected int mDepth;
	protected String[] mPath;
	
	public XmlPathHandler() {
		super();
		mDepth = -1;
		// Nesting deeper than 16 elements overflows this array.
		mPath = new String[16];
		mText = new StringBuffer();
	}

	// Provide default empty implementation, so client only needs to override
	// interesting events it gets. Called on each start tag with the dotted element path.
	public void onElement(String path, Attributes atts) { }
	
	// Called on each end tag with the dotted element path and the trimmed element text.
	public void onText(String path, String text) { }

    @Override
    public void characters(char[] ch, int start, int length) {
    	// Text of nested elements gathers in one buffer until the next end tag, so a parent also
    	// receives trailing text after its children.
    	mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) {
    	// Full path to element (internal use)
    	String path = "";
    	for (int i=0; i <= mDepth; ++i) {
    		path += (i != 0 ? "." : "") + mPath[i];
    	}
    	// Process the text in the body.
    	String text = mText.toString();
    	// Clearing before the callback means each end tag sees only text since the previous end
    	// tag.
    	mText.delete(0, mText.length());
    	text = text.trim(); // remove whitespace from start and end of string
    	onText(path, text);
    	--mDepth;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes atts) {
    	// Full path to element (internal use)
    	name = (name.length() > 0 ? name : localName);
    	++mDepth;
    	mPath[mDepth] = name;
    	String path = "";
    	for (int i=0; i <= mDepth; ++i) {
    		path += (i != 0 ? "." : "") + mPath[i];
    	}
    	onElement(path, atts);
    }	
}
