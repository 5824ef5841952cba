package com.solnerio.android.bluetooth.Powerpole;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

	/**
	 * SAX handler that copies the boat, purchase place, tracking and errormessage element text
	 * into a ParsedExampleDataSetRegs.
	 */
	public class ExampleHandlerRegistration extends DefaultHandler{

      private boolean in_boattype = false;
      private boolean in_boatlength = false;
      private boolean in_boatmfg = false;
      private boolean in_purchase_place = false;
      private boolean in_tracking_1 = false;
		private boolean in_tracking_2 = false;
      private boolean in_error_message = false;

		private ParsedExampleDataSetRegs myParsedExampleDataSet = new ParsedExampleDataSetRegs();

		public ParsedExampleDataSetRegs getParsedData() {
			return this.myParsedExampleDataSet;
		}

		@Override
		public void startDocument() throws SAXException {
			// Every parse starts from a new result, so fields absent from this document stay null
			// rather than keeping older values.
			this.myParsedExampleDataSet = new ParsedExampleDataSetRegs();
		}

		@Override
		public void endDocument() throws SAXException {
			// Nothing to do
		}

		/** Gets be called on opening tags like:
		 * <tag>
		 * Can provide attribute(s), when xml was like:
		 * <tag attribute="attributeValue">*/
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
         // Matching uses localName only, so the parent element does not matter.
         if (localName.equals("boattype")) {
				this.in_boattype = true;
			}else if (localName.equals("boatlength")) {
				this.in_boatlength = true;
         }else if (localName.equals("boatmfg")) {
            this.in_boatmfg = true;
         }else if (localName.equals("purchaseplace")) {
            this.in_purchase_place = true;
         }else if (localName.equals("tracking1")) {
            this.in_tracking_1 = true;
         }else if (localName.equals("tracking2")) {
            this.in_tracking_2 = true;
         }else if (localName.equals("errormessage")) {
				this.in_error_message = true;
         }
		}

		/** Gets be called on closing tags like:
		 * </tag> */
		@Override
		public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {
         if (localName.equals("boattype")) {
				this.in_boattype = false;
			}else if (localName.equals("boatlength")) {
				this.in_boatlength = false;
         }else if (localName.equals("boatmfg")) {
            this.in_boatmfg = false;
         }else if (localName.equals("purchaseplace")) {
            this.in_purchase_place = false;
         }else if (localName.equals("tracking1")) {
            this.in_tracking_1 = false;
         }else if (localName.equals("tracking2")) {
            this.in_tracking_2 = false;
         }else if (localName.equals("errormessage")){
            this.in_error_message = false;
         }
		}

      @Override
		/** Gets be called on the following structure:
		 * <tag>characters</tag> */
		public void characters(char ch[], int start, int length) {
      
			// When flags overlap, as with one listed element nested inside another, the earlier
			// branch wins. Text outside these elements is dropped. SAX may split one element's
			// text over several calls; the pieces are joined.
			if(this.in_boattype){
				this.myParsedExampleDataSet.setBoatType(append(this.myParsedExampleDataSet.getBoatType(), ch, start, length));
         }else if(this.in_boatlength){
            this.myParsedExampleDataSet.setBoatLength(append(this.myParsedExampleDataSet.getBoatLength(), ch, start, length));
         }else if(this.in_boatmfg){
            this.myParsedExampleDataSet.setBoatMfg(append(this.myParsedExampleDataSet.getBoatMfg(), ch, start, length));
         }else if(this.in_purchase_place){
            this.myParsedExampleDataSet.setPurchasePlace(append(this.myParsedExampleDataSet.getPurchasePlace(), ch, start, length));
         }else if(this.in_tracking_1){
            this.myParsedExampleDataSet.setTracking1(append(this.myParsedExampleDataSet.getTracking1(), ch, start, length));
         }else if(this.in_tracking_2){
            this.myParsedExampleDataSet.setTracking2(append(this.myParsedExampleDataSet.getTracking2(), ch, start, length));
         }else if(this.in_error_message){
            this.myParsedExampleDataSet.setErrorMessage(append(this.myParsedExampleDataSet.getErrorMessage(), ch, start, length));
         }
		}

		// Adds one piece of an element's text to what came before it.
		private static String append(String text, char[] ch, int start, int length) {
			return (text == null ? "" : text) + new String(ch, start, length);
		}
	}
