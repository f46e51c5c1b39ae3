/*
 * Builds fixed XML Response envelopes by filling String.format placeholders in a template;
 * arguments are inserted as-is, with no escaping.
 */
package com.df.sic.task.third.ccrm.utils;

public class CreateInformation {
	
	public static String setResponseMessage(String id,String type) {
		String returnMsg = "<Response>\n"
                + "	<Header>\n"
                + "		<SourceSystem></SourceSystem> \n" 
                + "		<MessageID></MessageID>\n"
                + "	</Header>\n" 
                + "	<Body>\n" 
                + "		<ResultCode>%s</ResultCode>\n" 
                + "		<ResultContent>%s</ResultContent>	\n" 
                + "	</Body>\n" 
                + "</Response>";
		// Fills ResultCode with id and ResultContent with type, leaving the header tags empty; a
		// null argument appears as the text null.
		returnMsg = String.format(returnMsg, id,type);
		return returnMsg;
	}
	
	
	public static String setResponseMessage(String sourceSystem,String messageId,String resultCode,String resultContent){
		String returnMsg ="<Response>\n"
				+ "	<Header>\n"
				+ "		<SourceSystem>%s</SourceSystem> \n"
				+ "		<MessageID>%s</MessageID>\n"
				+ "	</Header>\n"
				+ "	<Body>\n"
				+ "		<ResultCode>%s</ResultCode>\n"
				+ "		<ResultContent>%s</ResultContent>	\n"
				+ "	</Body>\n"
				+ "</Response>\n";
		// Same layout as above but with both header values filled and a newline after the closing
		// tag.
		returnMsg = String.format(returnMsg, sourceSystem, messageId, resultCode, resultContent);
		return returnMsg;
	}
}
