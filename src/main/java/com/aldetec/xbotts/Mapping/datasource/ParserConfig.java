package com.aldetec.xbotts.Mapping.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.FormulaCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.biff.formula.FormulaException;
import jxl.format.Border;
import jxl.format.CellFormat;
import jxl.format.Font;
import jxl.read.biff.SheetImpl;

import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.util.XMLStringBuffer;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLInputSource;

/**
 * Turns an Excel workbook read from the source's byte stream into XNI events: a workbook root, one
 * element per sheet, row elements, and col elements with data and format children.
 */
class ParserConfig extends AbstractParserConfig{

	/**
	 * Read again for PUREDATA in addColumnData; a missing entry means false.
	 */
	Map properties;
		
	public static final String PROP_HASHEADERS = "HASHEADERS";
		
	
	/**
	 * One augmentations object is shared by every event this parser fires.
	 */
	private Augmentations augment = new AugmentationsImpl();
	/**
	 * Shared by the root and every data element, so nothing may ever add attributes to it.
	 */
	private XMLAttributes emptyAttrs = new XMLAttributesImpl();
	private XMLStringBuffer xStringBuffer = new XMLStringBuffer();
	private String cdata = "CDATA";

	/**
	 * Header texts collected from row 0 in column order when useHeaders is set.
	 */
	private ArrayList headers = new ArrayList();
	private boolean useHeaders = false;
	
	
	protected QName root = new QName(null, null, "workbook",null);
	/**
	 * Replaced per sheet with a QName named after the sheet, so the start and end of a sheet must
	 * use the same value.
	 */
	protected QName sheet = new QName(null, null, "sheet",null);
	protected QName sheetName = new QName(null, null, "name",null);
	protected QName row =  new QName(null, null, "row",null);
	/**
	 * Replaced per cell, so the start and end of one col element must happen before it is
	 * reassigned.
	 */
	protected QName col = new QName(null, null, "col",null);
	protected QName index = new QName(null, null, "index",null);
	protected QName type = new QName(null, null, "type",null);
	
	protected QName format = new QName(null, null, "format",null);
	protected QName data = new QName(null, null, "data",null);
	protected QName wrap = new QName(null, null, "wrap",null);
	protected QName align = new QName(null, null, "align",null);
	protected QName valign = new QName(null, null, "valign",null);
	protected QName orientation = new QName(null, null, "orientation",null);
	
	protected QName font = new QName(null, null, "font",null);
	protected QName name = new QName(null, null, "name",null);
	protected QName size = new QName(null, null, "size",null);
	protected QName weight = new QName(null, null, "weight",null);
	protected QName italic = new QName(null, null, "italic",null);
	protected QName underline = new QName(null, null, "underline",null);
	protected QName color = new QName(null, null, "color",null);
	protected QName script = new QName(null, null, "script",null);
	
	protected QName formatString = new QName(null, null, "format_string",null);
	
	protected QName top = new QName(null, null, "top",null);
	protected QName bottom = new QName(null, null, "bottom",null);
	protected QName left = new QName(null, null, "left",null);
	protected QName right = new QName(null, null, "right",null);
	protected QName border = new QName(null, null, "border",null);
	
	protected QName string = new QName(null, null, "string",null);
	protected QName formula = new QName(null, null, "formula",null);
	protected QName dateFormat = new QName(null, null, "dateFormat",null);
	protected QName clazz = new QName(null, null, "class",null);
	protected QName pattern = new QName(null, null, "pattern",null);
	protected QName width = new QName(null, null, "width",null);
	protected QName height = new QName(null, null, "height",null);
	
	
	/**
	 * Only the exact, case-sensitive value "true" for HASHEADERS turns header mode on; a missing
	 * or different value, or an exception from the lookup, leaves it off.
	 */
	public ParserConfig(Map properties){
		this.properties = properties;
		try{
			if (((String)properties.get(PROP_HASHEADERS)) != null)
				if (((String)properties.get(PROP_HASHEADERS)).equals("true"))
					this.useHeaders = true;
		}catch(Exception e){
			//do nothing: use this as default.
		}
	}
	
	/**
	 * jxl rows can be ragged, so this finds the widest row to pad shorter ones; an empty sheet
	 * gives 0.
	 */
	private int getMaxColumns(Sheet workSheet){
		int cellLength = 0;
		for (int i=0; i< workSheet.getRows(); i++){
			Cell[] cell = workSheet.getRow(i);
			
			if (cell.length > cellLength)
				cellLength = cell.length;
		}
		return cellLength;
	}
	
	/**
	 * startDocument is fired before the workbook is read, so a read failure leaves a started
	 * document with no endDocument.
	 */
	public void parse(XMLInputSource source)
			throws XNIException, IOException {
				
        XMLLocator locator = new SimpleLocator(source);
        fDocumentHandler.startDocument(locator,"UTF-8",null, augment);
         
        InputStream inputStream = source.getByteStream();
        
        //get the workbook
        Workbook workbook = null;
        try { 
            // Any read failure becomes an IOException with a fixed message, and the original cause
            // is not kept.
            workbook = Workbook.getWorkbook(inputStream);
        } catch (Exception e) { throw new IOException("Could not build Workbook");}
      
        if (workbook == null) {
            throw new IOException("Workbook is null");         	
        }
         
        //start the workbook root
        fDocumentHandler.startElement(root, emptyAttrs, augment);       
        
		for (int sheetIndex=0; sheetIndex<workbook.getNumberOfSheets(); sheetIndex++){
			Sheet workSheet = workbook.getSheet(sheetIndex);
			
			//get each sheet, start it's element and construct sheet element
			constructSheetElement(sheetIndex, workSheet);
		}
        //end the workbook root 
        fDocumentHandler.endElement(root, augment);

        //end the document
		fDocumentHandler.endDocument(augment);
	}//end parse()
	
	private void constructSheetElement(int sheetNumber, Sheet workSheet) throws IOException{

		XMLAttributes sheetAttrs = new XMLAttributesImpl();
		sheetAttrs.addAttribute(sheetName, cdata, workSheet.getName());
		// The element is named after the sheet, made into a valid element name, and the raw name
		// also goes into the "name" attribute.
		String elementName = workSheet.getName().trim().replaceAll("\\s+", "_");
		if (elementName.length() > 0 && Character.isDigit(elementName.charAt(0)))
			elementName = "_" + elementName;
		sheet = new QName(null, null, elementName, null);
			    		    
		//start the sheet root
		fDocumentHandler.startElement(sheet, specified(sheetAttrs), augment);
		
		Cell[] cell = null;
		
		//get the maximum number of columns in the sheet. This is needed 
		//so it can accurately populate columns with empty defaults 
		//that don't appear in the xml
		int maxCols = this.getMaxColumns(workSheet);

		for (int i=0; i<workSheet.getRows(); i++){
			
			constructRowElement(workSheet, maxCols, i);
			
		}
		//end the sheet root
		fDocumentHandler.endElement(sheet, augment);
	}

	/**
	 * In header mode, row 0 produces no row element and later rows get index one lower, so the
	 * first data row is index 0.
	 */
	private void constructRowElement(Sheet workSheet, int maxCols, int rowNumber) throws IOException{
		
		Cell[] cell = null;	

		XMLAttributes numAttrs = new XMLAttributesImpl();
		//row number
		int rowNum = rowNumber;
		//change the row to account for the header
		if (useHeaders)
			rowNum = rowNumber - 1;

		numAttrs.addAttribute(index, cdata, ""+rowNum);
		//row height
		numAttrs.addAttribute(height, cdata, ""+((SheetImpl)workSheet).getRowView(rowNumber).getSize());
		
		// This check must match the one before endElement so that row start and end events stay
		// paired.
		if (!useHeaders || rowNumber > 0)
			fDocumentHandler.startElement(row, specified(numAttrs), augment);
		
		//get the cell array for each row	
		cell = workSheet.getRow(rowNumber);
		int j = 0;
		for (j=0; j<cell.length; j++) {
			constructCellElement(workSheet, rowNumber, cell, j);
		}	

		//if the # of cells/columns is less than the maxcolumns we have
		//predetermined, then we have to put the "missing" elements
		//in as empty elements (instead of putting nulls from the xml)
		if (cell.length < maxCols){
			// j equals cell.length here, so padding starts at the first column the row lacks.
			// Padded columns are always named "col"+k, even in header mode.
			for (int k=j; k<maxCols; k++){
				
				col = new QName(null, null, "col"+k, null);
				XMLAttributes colAttrs = new XMLAttributesImpl();
				
				colAttrs.addAttribute(index, cdata, ""+k);
				colAttrs.addAttribute(type, cdata, "Empty");

				//start the element
				fDocumentHandler.startElement(col, specified(colAttrs), augment);
				//end the element
				fDocumentHandler.endElement(col, augment);
			}	
		}
		
		
		if (!useHeaders || rowNumber > 0)
			fDocumentHandler.endElement(row, augment);
	}

	/**
	 * In header mode, row 0 only records header text. Later rows name the element from the header,
	 * trimmed and with whitespace runs turned into "_", so " Unit Price " gives "Unit_Price". This
	 * relies on the header row being at least as wide as every data row.
	 */
	private void constructCellElement(Sheet workSheet, int rowNo, Cell[] cell, int columnNo) throws IOException{
		
		//handle the cell objects
		CellType cellType = cell[columnNo].getType();
		
		if (this.useHeaders){
			if (rowNo == 0){
				// Cells arrive in column order, so columnNo always equals the list's current size
				// and this works as an append.
				this.headers.add(columnNo, cell[columnNo].getContents());
				return;
			}else{
				col = new QName(null, null, ((String)headers.get(columnNo)).trim().replaceAll("\\s+", "_"), null);
			}			
		}else{
			col = new QName(null, null, "col"+columnNo, null);
		}
		if (cellType != CellType.EMPTY){
			XMLAttributes colAttrs = new XMLAttributesImpl();			
			colAttrs.addAttribute(index, cdata, ""+columnNo);			
			colAttrs.addAttribute(type, cdata, cellType.toString());
			//column width
			colAttrs.addAttribute(width, cdata, ""+((SheetImpl)workSheet).getColumnView(columnNo).getSize());

			//formula cells carry their formula as an attribute
			if (cellType.toString().toLowerCase().indexOf("formula") >= 0){
				// parse may only throw IOException or XNIException, so the formula error is passed
				// on with just its message.
				try{
					//add in the formula attribute
					String formula = ((FormulaCell)cell[columnNo]).getFormula();
					colAttrs.addAttribute(this.formula, cdata, formula);
				}catch(FormulaException fe){
					throw new IOException(fe.getMessage());
				}
			}
			//start the element
			fDocumentHandler.startElement(col, specified(colAttrs), augment);
			//call method to process the data
			try{
				// Any failure while building data or format is rethrown as an IOException with
				// only the message kept.
				addColumnData(cell[columnNo], columnNo);
			}catch(Exception e){
				throw new IOException(e.getMessage());
			}
			
			//end the element
			fDocumentHandler.endElement(col, augment);
		
		//if the cell type is empty, we will not process the
		//formats, data or any other attributes. 
		}else{
			// Empty cells keep index, type and width but get no data or format children.
			XMLAttributes colAttrs = new XMLAttributesImpl(); 			
			colAttrs.addAttribute(index, cdata, ""+columnNo);			
			colAttrs.addAttribute(type, cdata, cellType.toString());
			colAttrs.addAttribute(width, cdata, ""+((SheetImpl)workSheet).getColumnView(columnNo).getSize());

			//start the element
			fDocumentHandler.startElement(col, specified(colAttrs), augment);
			//end the element
			fDocumentHandler.endElement(col, augment);
			
		}
	}

	/**
	 * Numbers emit their double value, so 3 becomes "3.0" and not the displayed text. Dates emit
	 * shifted epoch milliseconds, and other types emit getContents().
	 */
	private void addColumnData(Cell cell, int colPos) throws Exception{
		String contents = cell.getContents();
		
		//dateFormatString explicitly initialized here
		String dateFormatString = "";
		CellType cellType = cell.getType();
		
		if (cellType == CellType.NUMBER || 
			cellType == CellType.NUMBER_FORMULA){
			
			//numbers -- this gets their real value
			NumberCell nuCell = (NumberCell) cell;
			contents = nuCell.getValue() + "";
		
		}else if (cellType == CellType.DATE){
			
			//date cell
			DateCell dc = (DateCell) cell;
			Date dateValue = dc.getDate();
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateValue);
			
			//java returns UTC with respect to local time, excel is relative to GMT/UTC
			long zoneOffset = cal.get(Calendar.ZONE_OFFSET);
			long dstOffset = cal.get(Calendar.DST_OFFSET);
			
			// Both offsets come from the JVM default zone. At UTC+2 with no DST they add up to
			// 7,200,000 ms, so two hours are taken off.
			long utcValue = dateValue.getTime() - (zoneOffset + dstOffset);
			contents = utcValue + "";
			DateFormat sdf = ((jxl.DateCell)cell).getDateFormat();
			
			// This assumes jxl hands back a SimpleDateFormat; any other type fails the cast, and
			// the caller reports it as an IOException.
			dateFormatString = ((SimpleDateFormat)sdf).toPattern();
		}

		//begin the data element
		fDocumentHandler.startElement(this.data, emptyAttrs, augment);
		this.buildCDATA(contents);
		//end the data attr
		fDocumentHandler.endElement(this.data, augment);

		//add properties for formatting
		if (!"true".equalsIgnoreCase((String)properties.get("PUREDATA")))
			addFormatElement(cell, dateFormatString, cellType);
	}

	/**
	 * The format element always holds a font child. A border child is added only when the cell has
	 * borders, and format_string only when the format string is not empty. The color QName is used
	 * for the background here and for the font colour below.
	 */
	private void addFormatElement(Cell cell, String dateFormatString, CellType cellType){
		
		//format bin
		CellFormat cellFormat = cell.getCellFormat();
		XMLAttributes formatAttrs = new XMLAttributesImpl();
		
		formatAttrs.addAttribute(wrap, cdata, cellFormat.getWrap()+"");
		formatAttrs.addAttribute(align, cdata, cellFormat.getAlignment().getValue()+"");
		formatAttrs.addAttribute(valign, cdata, cellFormat.getVerticalAlignment().getValue()+"");
		formatAttrs.addAttribute(orientation, cdata, cellFormat.getOrientation().getValue()+"");

		formatAttrs.addAttribute(this.pattern, cdata, cellFormat.getPattern().getValue()+"");
		formatAttrs.addAttribute(color, cdata, cellFormat.getBackgroundColour().getValue() + "");
		
		//begin the format element
		fDocumentHandler.startElement(this.format, specified(formatAttrs), augment);
		
		//begin the font element
		Font cellFont = cellFormat.getFont();
		XMLAttributes fontAttrs = new XMLAttributesImpl();
		
		fontAttrs.addAttribute(name, cdata, cellFont.getName());
		fontAttrs.addAttribute(size, cdata, cellFont.getPointSize() + "");
		fontAttrs.addAttribute(weight, cdata, cellFont.getBoldWeight() + "");
		fontAttrs.addAttribute(italic, cdata, cellFont.isItalic() + "");
		fontAttrs.addAttribute(underline, cdata, cellFont.getUnderlineStyle().getValue() + "");
		fontAttrs.addAttribute(color, cdata, cellFont.getColour().getValue() + "");
		fontAttrs.addAttribute(script, cdata, cellFont.getScriptStyle().getValue() + "");
		
		fDocumentHandler.startElement(this.font, specified(fontAttrs), augment);
		//end the font attr
		fDocumentHandler.endElement(this.font, augment);
		
		//begin border element
		if (cellFormat.hasBorders()){

			XMLAttributes borderAttrs = new XMLAttributesImpl();

			borderAttrs.addAttribute(top, cdata, cellFormat.getBorder(Border.TOP).getValue() + "");
			borderAttrs.addAttribute(bottom, cdata, cellFormat.getBorder(Border.BOTTOM).getValue() + "");
			borderAttrs.addAttribute(left, cdata, cellFormat.getBorder(Border.LEFT).getValue() + "");
			borderAttrs.addAttribute(right, cdata, cellFormat.getBorder(Border.RIGHT).getValue() + "");
			
			fDocumentHandler.startElement(this.border, specified(borderAttrs), augment);
			//end border attrs
			fDocumentHandler.endElement(this.border, augment);

		}
		//begin format string element
		if (!cellFormat.getFormat().getFormatString().equals("")){
			
			XMLAttributes formatStringAttrs = new XMLAttributesImpl();
			
			//create the logical references to the data type
			String formatType = guessFormat(cellFormat.getFormat().getFormatString(), cellType);
			
			formatStringAttrs.addAttribute(this.string, cdata, cellFormat.getFormat().getFormatString());
			formatStringAttrs.addAttribute(this.clazz, cdata, formatType);
			
			//get the date if it is a date
			if (cellType == CellType.DATE)
				formatStringAttrs.addAttribute(this.dateFormat, cdata, dateFormatString);

			fDocumentHandler.startElement(this.formatString, specified(formatStringAttrs), augment);
			//end format string attrs
			fDocumentHandler.endElement(this.formatString, augment);
		}

		
		//end format element
		fDocumentHandler.endElement(this.format, augment);

	}
	
	//possible results: DEFAULT, EXPONENTIAL, INTEGER, FLOAT, FORMAT1, FORMAT2, FORMAT3,
	//FORMAT4, ACCOUNTING_INTEGER, ACCOUNTING_FLOAT, ACCOUNTING_RED_INTEGER,
	//ACCOUNTING_RED_FLOAT, PERCENT_INTEGER, PERCENT_FLOAT
	private String guessFormat(String cellFormatString, CellType cellType){
		
		// Branch order decides the result, and a marker counts only when found past position 0. So
		// "#,##0.00" gives FORMAT3 and "0.00%" gives PERCENT_FLOAT, but a leading "$" or "%" is
		// not seen. Only NUMBER cells are classified, and every other type stays DEFAULT.
		String result = "DEFAULT";
		
		if (cellType == CellType.NUMBER){
			result = "INTEGER";
			//do the tests, comparison
			if (cellFormatString.indexOf("E") > 0){
				
				result = "EXPONENTIAL";
			
			}else if (cellFormatString.indexOf("$") > 0){
				
				result = "ACCOUNTING_INTEGER";
				
				if (cellFormatString.indexOf(".") > 0){
					
					result = "ACCOUNTING_FLOAT";
					
					if (cellFormatString.indexOf("Red") > 0)
						result = "ACCOUNTING_RED_FLOAT";
					
				}else if (cellFormatString.indexOf("Red") > 0)
					result = "ACCOUNTING_RED_INTEGER";
					
			}else if (cellFormatString.indexOf(".") > 0){
				
				result = "FLOAT";
				
				if (cellFormatString.indexOf("%") > 0){
					
					result = "PERCENT_FLOAT";
					
				}else if (cellFormatString.indexOf(",") > 0){
					
					result = "FORMAT3";
					
					if (cellFormatString.indexOf("Red") > 0)
						result = "FORMAT4";
						
				}else if (cellFormatString.indexOf("Red") > 0)
					result = "FORMAT4";

			}else if (cellFormatString.indexOf("%") > 0){
				
				result = "PERCENT_INTEGER";
			
			}else if (cellFormatString.indexOf(",") > 0){
				
				result = "FORMAT1";
				
				if (cellFormatString.indexOf("Red") > 0)
					result = "FORMAT2";

			}else if (cellFormatString.indexOf("Red") > 0)
				result = "FORMAT2";

		}
		//default exists for a date
		if (cellType == CellType.DATE)
			result = "DEFAULT";
		
		return result;
	}

	/**
	 * Marks every attribute as given in the input, so serializers write them out (they leave out
	 * attributes that are not marked).
	 */
	private XMLAttributes specified(XMLAttributes attrs){
		for (int i = 0; i < attrs.getLength(); i++)
			attrs.setSpecified(i, true);
		return attrs;
	}

	/**
	 * All content goes in one characters call inside a CDATA section; an empty string sends a
	 * zero-length XMLString.
	 */
	private void buildCDATA(String contents){
		//begin the CDATA
		fDocumentHandler.startCDATA(augment);
		char[] chars = contents.toCharArray();
		fDocumentHandler.characters(new XMLString(chars,0, chars.length), augment);
		//end the CDATA
		fDocumentHandler.endCDATA(augment);
	}	
}//end class
