/*
 * Holds the sharing settings of a workflow, made up of owner and group ids plus six yes or no
 * flags, and maps them to and from RDF. toResource writes the ids as dct:rightsHolder and
 * foaf:member string literals. It writes each flag as a dc:relation node built by makeBoolean,
 * which carries an xsd:boolean value and an rdfs:label naming the flag. fromResource parses the
 * ids back and passes the relation nodes to readProperties, which sets each flag by its label, so
 * reader and writer must use the same six label strings.
 */
package org.telnovel.desktop.data.description.core;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.ArrayList;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.description.workflow.TELNOVELProperty;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.FOAF;

public class AccessRights extends TELNOVELResource {
	/**
	 * The ids are stored as ints and written as decimal strings; they are 0 when never set or when
	 * absent from the RDF.
	 */
	private int ownerId;
	private int groupId;
	private boolean groupRead;
	private boolean groupDownload;
	private boolean groupModify;
	private boolean othersRead;
	private boolean othersDownload;
	private boolean published;
	
	/**
	 * All permissions start off; the ids keep Java's default of 0.
	 */
	public AccessRights() {
		groupRead = false;
		groupDownload = false;
		groupModify = false;
		othersRead = false;
		othersDownload = false;
		published = false;
	}
	
	public AccessRights(Resource resource) throws TELNOVELDesktopIOException {
		super(resource);
	}
		
	@Override
	protected void fromResource(Resource resource) throws TELNOVELDesktopIOException {
		// Integer.parseInt accepts only a whole decimal number: the literal 12 gives 12, while 12a
		// throws NumberFormatException and fails the read.
		if(resource.getProperty(DCTerms.rightsHolder) != null) {
			ownerId =  Integer.parseInt(resource.getProperty(DCTerms.rightsHolder).getString());
		}
		if(resource.getProperty(FOAF.member) != null) {
			groupId = Integer.parseInt(resource.getProperty(FOAF.member).getString());
		}
		// Called only for its effect on the flag fields.
		readProperties(resource);
	}

	@Override
	public Resource toResource(Model model) {
		// The subject URI depends only on the base URI, so with Jena two rights objects written
		// into one model with the same base share a single node.
		Resource resource = model.createResource(getBaseURI() + "metadata.rdf");
		resource.addProperty(DCTerms.rightsHolder, String.valueOf( getOwnerId() ) );
		resource.addProperty(FOAF.member, String.valueOf( getGroupId() ) );
		// All six flags are written every time, including false ones, so a reader gets an explicit
		// value for each.
		resource.addProperty(DC.relation, makeBoolean(model,"groupRead",isGroupRead()));
		resource.addProperty(DC.relation, makeBoolean(model,"groupDownload",isGroupDownload()));
		resource.addProperty(DC.relation, makeBoolean(model,"groupModify",isGroupModify()));
		resource.addProperty(DC.relation, makeBoolean(model,"othersRead",isOthersRead()));
		resource.addProperty(DC.relation, makeBoolean(model,"othersDownload",isOthersDownload()));
		resource.addProperty(DC.relation, makeBoolean(model,"published",isPublished()));
		return resource;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public boolean isGroupRead() {
		return groupRead;
	}

	public void setGroupRead(boolean groupRead) {
		this.groupRead = groupRead;
	}

	public boolean isGroupDownload() {
		return groupDownload;
	}

	public void setGroupDownload(boolean groupDownload) {
		this.groupDownload = groupDownload;
	}

	public boolean isGroupModify() {
		return groupModify;
	}

	public void setGroupModify(boolean groupModify) {
		this.groupModify = groupModify;
	}

	public boolean isOthersRead() {
		return othersRead;
	}

	public void setOthersRead(boolean othersRead) {
		this.othersRead = othersRead;
	}

	public boolean isOthersDownload() {
		return othersDownload;
	}

	public void setOthersDownload(boolean othersDownload) {
		this.othersDownload = othersDownload;
	}

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	protected ArrayList<TELNOVELProperty> readProperties(Resource resource) throws TELNOVELDesktopIOException {
		ArrayList<TELNOVELProperty> properties = new ArrayList<>();
		// Each dc:relation object must be a node with an rdfs:label and an rdf:value; a literal
		// object throws ClassCastException, and a missing label or value throws
		// NullPointerException.
		StmtIterator iter = resource.listProperties(DC.relation);
		while (iter.hasNext()) {
			Resource r = (Resource)iter.nextStatement().getObject();
			String title = r.getProperty(RDFS.label).getString();
			// Keyword relations are skipped, and a label that matches no flag passes through every
			// branch without changing anything.
			if ( ! title.equals("Keyword") ) {
				Literal literal = r.getProperty(RDF.value).getLiteral();
				Boolean value = false;
				// Only a literal typed xsd:boolean counts, so a plain untyped "true" string reads
				// as false.
				if ( literal.getDatatype() == XSDDatatype.XSDboolean) {
					value = literal.getBoolean();
				}
				if (title.equals("groupRead")) {
					setGroupRead(value);
				}
				else if (title.equals("groupDownload")) {
					setGroupDownload(value);
				}
				else if (title.equals("groupModify")) {
					setGroupModify(value);
				}
				else if (title.equals("othersRead")) {
					setOthersRead(value);
				}
				else if (title.equals("othersDownload")) {
					setOthersDownload(value);
				}
				else if (title.equals("published")) {
					setPublished(value);
				}
			}
		}
		return properties;
	}
	
	protected Resource makeBoolean(Model model, String title, boolean value) {
		// A blank node is used, so each flag gets its own anonymous node under the relation.
		Resource boolRef = model.createResource();
        Literal valueLiteral = model.createTypedLiteral(Boolean.valueOf(value), XSDDatatype.XSDboolean );
        boolRef.addLiteral(RDF.value, valueLiteral);
        boolRef.addProperty(RDFS.label, title);
        return boolRef;
	}
}
