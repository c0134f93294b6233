/*
 * Turns an X12 byte stream into XNI events on fDocumentHandler, nested under one X12 root element.
 * parse splits the text into interchanges wherever a segment terminator or line feed is followed
 * by "ISA". parseISASegment reads each interchange's 106-character header and sets the element,
 * composite and segment delimiters, which all later tokenizing in that interchange relies on. GS
 * groups and ST transaction sets nest their segments, and expandPatterns groups repeating runs
 * inside a transaction set so that traverse can wrap them in Sequence and SequenceGroup elements.
 * Element names are the segment id plus a two-digit position, for example N101.
 */
package com.aldetec.xbotts.Mapping.datasource;

import com.aldetec.xbotts.Mapping.datasource.util.EDIStringTokenizer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.util.XMLStringBuffer;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLInputSource;

public class X12ParserConfig extends AbstractParserConfig {
	private static final int EOF = -1;
	private static final char EOL = '\n';
	/**
	 * Carriage returns are dropped only when the crlfProcessing property is "true".
	 */
	private static final int CR = 13;
	private int line = 0;
	public final static String ELEM_INTERCHANGE = "INTERCHANGE";
	public final static String ELEM_ISA = "ISA";
	public final static String ELEM_IEA = "IEA";
	private final QName ISA = new QName(null, null, "ELEM_ISA", null);
	/**
	 * These three fields are overwritten from each ISA header, so they always reflect the
	 * interchange currently being parsed.
	 */
	private String segmentTerminator;
	private String compositeDelimiter;
	private String elementDelimiter;
	private String message;
	private Map properties;
	
	/**
	 * parse reads the "segmentTerminator" and "crlfProcessing" keys from props. A missing key
	 * fails inside parse's try block and reaches the caller as an XNIException.
	 */
	public X12ParserConfig(Map props) {
		properties = props;
	}

	/**
	 * Holds the text of one element at a time and is cleared before each use, so it is reused for
	 * every characters call.
	 */
	private final XMLStringBuffer fStringBuffer = new XMLStringBuffer();
	protected static final XMLAttributes emptyAttrs = new XMLAttributesImpl();
	private Augmentations aug = new AugmentationsImpl();
	//TODO: Modify parse() to apply to any delimited file
	//TODO: Create utility class that works with SourceDataContentHandler and this to produce a Document object
	
	public void parse(XMLInputSource source) throws XNIException, IOException {
		try {
			openInputSourceStream(source);
			Reader reader = new InputStreamReader(source.getByteStream(), "US-ASCII");
	
			XMLLocator locator = new SimpleLocator(source);
			//TODO: get encoding from source
			fDocumentHandler.startDocument(locator, "UTF-8", null, aug);
	
			// <X12>			
			QName root = new QName(null, null, "X12", null);
			fDocumentHandler.startElement(root, emptyAttrs, aug);
		
	
			BufferedReader buffer = new BufferedReader(reader);
			// The body ends with an unconditional break, so this outer loop runs exactly once.
			for (;;) {
				//TODO: refactor into separate internal methods, e.g. parseISA(), parseGS;
				StringBuffer messageBuffer = new StringBuffer();
				StringBuffer segment = new StringBuffer();
				StringBuffer isaScan = new StringBuffer();
				for (;;) {
					//TODO: Warn that each segment is beginning on a newline, when it isn't
					//  in the spec for X12

					int read = buffer.read();
					// A value of -1 or 26 (Ctrl-Z) ends input.
					if (endOfFile(read)) break;
					// line feeds are kept only when they are the segment terminator
					if (read == EOL) {
						// The property value is compared with the two-character text backslash-n,
						// or with hex "0A" in either case, not with an actual line feed.
						if (!(properties.get("segmentTerminator").equals("\\n") || 
								((String) properties.get("segmentTerminator")).toUpperCase().equals("0A"))) {
							continue;
						}
					} else if (properties.get("crlfProcessing").equals("true")) {
						if (read == CR) continue;
						}
					
					messageBuffer.append((char)read);
					// check for segment terminator
					isaScan.append((char)read);
					
					// isaScan keeps only the last four characters read, so only a one-character
					// terminator value, or a kept line feed, can match terminator plus "ISA" below.
					if (isaScan.length() > 4)
						isaScan.deleteCharAt(0);	
					
					// For example, with the property "~", reading "~ISA" marks a boundary. A line
					// feed plus "ISA" also matches, which covers the "\n" setting, whose property
					// text plus "ISA" is five characters long.
					if (isaScan.toString().equals(properties.get("segmentTerminator")+"ISA")
							|| isaScan.toString().equals(EOL + "ISA")) {
						// Dropping the last four characters removes both the matched terminator
						// and "ISA", so the completed interchange is passed on without its final
						// terminator.
						message = messageBuffer.substring(0,messageBuffer.length()-4);
						// A short candidate, for example a kept line feed right before the first
						// ISA, leaves messageBuffer unreset, so those characters stay part of the
						// next message.
						if (message.equals("") || message.length() < 106)
							continue;

						//TODO: confirm validity of ISA segment before further processing
						//TODO: provide warning, or invalidate if ISA13 does not match IEA02
						parseInterchange(message);
						
						// The "ISA" just matched has already been consumed from the reader, so the
						// next interchange buffer must start with it.
						messageBuffer = new StringBuffer("ISA");
						}
					}
					// After end of input, the buffer holds the last interchange. Empty input is
					// not "ISA", so it fails parseInterchange's length check and surfaces as an
					// XNIException.
					message = messageBuffer.toString();
					if (!message.equals("ISA")) {
						//TODO: confirm validity of ISA segment before further processing
						//TODO: provide warning, or invalidate if ISA13 does not match IEA02
						parseInterchange(message);
					}
					break;

				}
		
			fDocumentHandler.endElement(root, aug);
			fDocumentHandler.endDocument(aug);
	
		} catch (IOException ex) {
			// IOException is rethrown unchanged, while every other exception, including the ISA
			// length checks, is wrapped in XNIException.
			throw ex;
		} catch (Exception ex) {
			throw new XNIException(ex);
		}
	} // parse()
	
	private boolean endOfFile(int character) {
		if (character == EOF || character == 26)
			return true;
		else
			return false;
	}
	
	/**
	 * Emits the GS header with StringTokenizer, which skips empty fields, so an empty element
	 * shifts the numbering of later positions. It then drains the shared segment tokenizer: ST
	 * starts a transaction set, GE is emitted and closes the group element, GS recurses, and
	 * anything else becomes a plain segment.
	 */
	private void parseFunctionalGroup(String segment, StringTokenizer tok) throws XNIException {
		StringTokenizer elemTok = new StringTokenizer(segment.substring(0,segment.length()),elementDelimiter);
		String id = elemTok.nextToken();
		QName segQName = new QName(null,null,id,null);
		fDocumentHandler.startElement(segQName, emptyAttrs, aug);
		int i = 0;
        while(elemTok.hasMoreTokens()) {
        	i++;
        	String elem = elemTok.nextToken();
            StringBuffer sb = new StringBuffer(id);
            // Positions below 10 are zero-padded, so GS plus position 1 gives GS01 and position 12
            // gives GS12.
            if (i < 10) sb.append("0");
            sb.append(i);
            QName elemQName = new QName(null,null,sb.toString(),null);
            fDocumentHandler.startElement(elemQName, emptyAttrs, aug);
            this.fStringBuffer.clear();
            this.fStringBuffer.append(elem);
            super.characters(this.fDocumentHandler, this.fStringBuffer, this.aug);
            fDocumentHandler.endElement(elemQName,aug);
        }
        
        while (tok.hasMoreTokens()) {
        	String token = tok.nextToken();
        	if (token.startsWith("ST")) {
        		parseTransactionSet(token, tok);
        	} else if (token.startsWith("GE")) {
        		parseSegment(token, emptyAttrs);
        		fDocumentHandler.endElement(segQName,aug);
        	} else if (token.startsWith("GS")) {
        		parseFunctionalGroup(token,tok);
        	} else {
        		parseSegment(token, emptyAttrs);
        	}
        }
	}
	/**
	 * Reads the segments that follow, up to and including the first one starting with SE, then
	 * groups them with expandPatterns and emits them through traverse before closing the ST
	 * element.
	 */
	private void parseTransactionSet(String segment, StringTokenizer tok) throws XNIException {
		StringTokenizer elemTok = new StringTokenizer(segment.substring(0,segment.length()),elementDelimiter);
		String id = elemTok.nextToken();
		QName segQName = new QName(null,null,id,null);
		fDocumentHandler.startElement(segQName, emptyAttrs, aug);
		int i = 0;
        while(elemTok.hasMoreTokens()) {
        	i++;
        	String elem = elemTok.nextToken();
            StringBuffer sb = new StringBuffer(id);
            if (i < 10) sb.append("0");
            sb.append(i);
            QName elemQName = new QName(null,null,sb.toString(),null);
            fDocumentHandler.startElement(elemQName, emptyAttrs, aug);
            this.fStringBuffer.clear();
            this.fStringBuffer.append(elem);
            super.characters(this.fDocumentHandler, this.fStringBuffer, this.aug);
            fDocumentHandler.endElement(elemQName,aug);
        }

        // make a List of segments until we get to SE segment
        List segmentList = new ArrayList();
        while (tok.hasMoreTokens()) {
        	String next = tok.nextToken();
        	segmentList.add(next);
        	if (next.startsWith("SE")) break;
        }
        
        // create a sorted List with sublists for segment identifiers that repeat
        List sorted = expandPatterns(segmentList);
        traverse(sorted);

        fDocumentHandler.endElement(segQName,aug);
	}
	
	/**
	 * Walks the nested result of expandPatterns. A list whose last item is itself a list becomes
	 * SequenceGroup, any other list becomes "Sequence" plus the id of its first segment, and
	 * strings go to parseSegment.
	 */
	private void traverse(List l) {
	
		for(Iterator iter = l.iterator();iter.hasNext();) {
			Object o = iter.next();
			if (o instanceof List) {
				List list = (List) o;
				String elemName;
				if (list.get(list.size()-1) instanceof List) 
					elemName = "SequenceGroup";
				else
					elemName = "Sequence" + getSegmentId((String) list.get(0));
				QName elemQName = new QName(null,null,elemName,null);
				fDocumentHandler.startElement(elemQName, emptyAttrs, aug);
				traverse(list);
				fDocumentHandler.endElement(elemQName, aug);
			} else {
				parseSegment((String) o, emptyAttrs);
			}
		}	
	}
	
	/**
	 * Returns the text before the first element delimiter, for example "N1" from "N1*ST*ACME" with
	 * delimiter "*". It returns null when the input is null or contains no delimiter.
	 */
	private String getSegmentId(String segment) {
		if (segment == null) return null;
		if (segment.indexOf(elementDelimiter) == -1) return null;
		
		return segment.substring(0,segment.indexOf(elementDelimiter));
	}
	
	/**
	 * The first 106 characters are the ISA header. The rest is split using the terminator that
	 * header has just set. Segments before the first GS are ignored, and from the first GS on,
	 * parseFunctionalGroup drains the same tokenizer. The ISA element opened by parseISASegment is
	 * closed only here, so it wraps the whole interchange.
	 */
	private void parseInterchange(String message) throws Exception {
		QName interchange = new QName(null,null,ELEM_INTERCHANGE,null);
		QName ISA = new QName(null,null,ELEM_ISA,null);

		if (message.length() < 106)
			throw new Exception("ISA Segment is invalid. Length was: "+message.length()+", requires 107.");

		parseISASegment(message.substring(0,106));

		StringTokenizer segTok = new StringTokenizer(message.substring(106,message.length()), segmentTerminator);
		while (segTok.hasMoreTokens()) {
			String segment = segTok.nextToken();
			if (segment.startsWith("GS")) {
				parseFunctionalGroup(segment, segTok);
			}
		}
		
		fDocumentHandler.endElement(ISA, aug);
	}
	
	int isaCount = 0;
	
	/**
	 * The header is read at fixed offsets: index 3 is the element delimiter (right after "ISA"),
	 * 104 the composite delimiter and 105 the segment terminator. The ISA element is opened with
	 * those three values as attributes, and setSpecified indexes 0 to 2 follow the order in which
	 * they were added.
	 */
	private void parseISASegment(String message) throws Exception {
		if (message.length() < 106)
			throw new Exception("ISA Segment "+(isaCount)+" is invalid. Length was: "+message.length()+", requires 106.");
		
		isaCount++;
		elementDelimiter = message.substring(3,4);
		compositeDelimiter = message.substring(104,105);
		segmentTerminator = message.substring(105,106);
        
        XMLAttributes isaAttrs = new XMLAttributesImpl();
        isaAttrs.addAttribute(new QName(null,null,"segmentTerminator",null),"",segmentTerminator);
        isaAttrs.setSpecified(0,true);
        isaAttrs.addAttribute(new QName(null,null,"elementDelimiter",null),"",elementDelimiter);
        isaAttrs.setSpecified(1,true);
        isaAttrs.addAttribute(new QName(null,null,"compositeDelimiter",null),"",compositeDelimiter);
        isaAttrs.setSpecified(2,true);
        fDocumentHandler.startElement(new QName(null,null,ELEM_ISA,null), isaAttrs, aug);
        
        // Parsing from index 4 up to the final character skips "ISA" plus the first delimiter and
        // the terminator, so the last element read is the composite delimiter at index 104.
        EDIStringTokenizer sst = new EDIStringTokenizer(message.substring(4,message.length()-1),elementDelimiter);
        int i = 0;
        while(sst.hasMoreTokens()) {
        	i++;
        	String elem = sst.nextToken();
            StringBuffer sb = new StringBuffer("ISA");
            if (i < 10) sb.append("0");
            sb.append(i);
            QName elemQName = new QName(null,null,sb.toString(),null);
            fDocumentHandler.startElement(elemQName, emptyAttrs, aug);
            this.fStringBuffer.clear();
            this.fStringBuffer.append(elem);
            super.characters(this.fDocumentHandler, this.fStringBuffer, this.aug);
            fDocumentHandler.endElement(elemQName,aug);
        }
	}

	/**
	 * Each element is split again by the composite delimiter, and every piece becomes its own
	 * element repeating the same positional name, so a composite yields several consecutive
	 * elements with one name.
	 */
	private void parseSegment(String segment, XMLAttributes attrs) {
        EDIStringTokenizer elemTok = new EDIStringTokenizer(segment,elementDelimiter);
        String id = elemTok.nextToken();
        QName segQName = new QName(null,null,id,null);
        fDocumentHandler.startElement(segQName, attrs, aug);
        int i = 0;
        while(elemTok.hasMoreTokens()) {
        	i++;
        	String elem = elemTok.nextToken();
        	// should outputs always have composites? For now, yes.
            StringBuffer sb = new StringBuffer(id);
            if (i < 10) sb.append("0");
            sb.append(i);
            QName elemQName = new QName(null,null,sb.toString(),null);
            EDIStringTokenizer compositeTokenizer = new EDIStringTokenizer(elem,compositeDelimiter);
            while (compositeTokenizer.hasMoreTokens()) {
                String next = compositeTokenizer.nextToken();
                fDocumentHandler.startElement(elemQName, emptyAttrs, aug);
                this.fStringBuffer.clear();
                this.fStringBuffer.append(next);
                super.characters(this.fDocumentHandler, this.fStringBuffer, this.aug);
                fDocumentHandler.endElement(elemQName,aug);
            }
        }
        fDocumentHandler.endElement(segQName,aug);
        
    }
	/**
	 * @return Returns the segmentTerminator.
	 */
	public String getSegmentTerminator() {
		return segmentTerminator;
	}
	/**
	 * @param segmentTerminator The segmentTerminator to set.
	 */
	public void setSegmentTerminator(String segmentTerminator) {
		// parseISASegment overwrites this value at each interchange header, so a value set here
		// lasts only until the next ISA is parsed.
		this.segmentTerminator = segmentTerminator;
	}
	/**
	 * @return Returns the compositeDelimiter.
	 */
	public String getCompositeDelimiter() {
		return compositeDelimiter;
	}
	/**
	 * @param compositeDelimiter The compositeDelimiter to set.
	 */
	public void setCompositeDelimiter(String compositeDelimiter) {
		this.compositeDelimiter = compositeDelimiter;
	}
	/**
	 * @return Returns the elementDelimiter.
	 */
	public String getElementDelimiter() {
		return elementDelimiter;
	}
	/**
	 * @param elementDelimiter The elementDelimiter to set.
	 */
	public void setElementDelimiter(String elementDelimiter) {
		this.elementDelimiter = elementDelimiter;
	}
	/**
	 * @return Returns the message.
	 */
	public String getMessage() {
		// After parse, this holds the last interchange text that was assembled, or "ISA" when
		// input ended right after a boundary.
		return message;
	}
	/**
	 * @param message The message to set.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Finds runs of segment ids that repeat back to back. For example, with ids N1,N3,N1,N3,SE: at
	 * i=0, j=2 matches N1 with size 2, and the copy [2,4) ends before index 5, so the branch
	 * becomes [[N1,N3],[N1,N3]]. Then i jumps to 3, and SE is added as a plain string. A segment
	 * with no element delimiter is not added to the result.
	 */
	protected List expandPatterns(List segmentList) {

		List l = new ArrayList();
		// The recorded patterns accumulate over the whole call, so a later run can match a pattern
		// first seen in an earlier branch.
		List patterns = new ArrayList();
		String baseId = null;
		for (int i = 0; i < segmentList.size(); i++) {

			baseId = getSegmentId((String) segmentList.get(i));
			if (baseId != null) {
				ArrayList branch = new ArrayList();
				int start = i;
				for (int j = i + 1; j < segmentList.size(); j++) {
					String nextId = getSegmentId((String) segmentList.get(j));
					if (nextId != null && (j > 0)) {
						if (nextId.equals(baseId)) {
							// found one - see how many follow
							int patternStart = start;
							int patternEnd = j - 1;
							int size = j - patternStart;
							// if pattern is of length 1, ignore
							if (size < 2) continue;
							
							// subList returns views of segmentList, not copies.
							List pattern = segmentList.subList(patternStart, patternStart + size);
							patterns.add(pattern);
							// The repeat is grouped only when its copy ends before the last
							// segment, so a copy that reaches the very end triggers the break
							// instead.
							if (j + size < segmentList.size()) {
								List sequence = segmentList.subList(j, j + size);
								if (patternRecognized(sequence, patterns)) {
									if(!branch.contains(pattern))
										branch.add(pattern);
									branch.add(sequence);
									start = j;
									// Together with the loop's j++, this moves j to the first
									// segment after the matched copy.
									j += size - 1;
								}
							} else {
								break;
							}
						}
					}
				}
				if (branch.size() > 0) {
					int sum = 0;
					for (int ii = 0; ii < branch.size(); ii++) {
						sum += ((List) branch.get(ii)).size();
					}
					// i skips every segment held in the branch, and the outer loop's i++ lands on
					// the first segment after it.
					i = i + sum - 1;
					l.add(branch);
				} else {
					l.add(segmentList.get(i));
				}
			}
		}
		return l;
	}
	


	/**
	 * Returns true when the sequence has the same ids, position by position, as any pattern
	 * recorded so far.
	 */
	private boolean patternRecognized(List sequence, List patterns) {
		for (Iterator iter = patterns.iterator(); iter.hasNext();) {
			List pattern = (List) iter.next();
			if (compareIds(sequence, pattern)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists of different sizes, or any position whose id is null on either side, compare as
	 * unequal.
	 */
	private boolean compareIds(List l1, List l2) {
		if (l1.size() != l2.size()) {
			return false;
		} else {
			for (int i = 0; i < l1.size(); i++) {
				String segId1 = getSegmentId((String) l1.get(i));
				String segId2 = getSegmentId((String) l2.get(i));
				if (segId1 != null && segId2 != null) {
					if (!segId1.equals(segId2)) {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}


}
