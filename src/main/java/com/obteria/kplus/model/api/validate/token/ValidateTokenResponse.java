package com.obteria.kplus.model.api.validate.token;

import com.obteria.kplus.R;
import com.obteria.kplus.model.api.BaseResponse;
import com.obteria.kplus.parser.Parser;
import com.obteria.kplus.utility.UtilityCommon;

public class ValidateTokenResponse extends BaseResponse {
	private BBSData BBSData;
	private ObteriaSession ObteriaSession;

	public BBSData getBBSData() {
		return BBSData;
	}

	public ObteriaSession getObteriaSession() {
		return ObteriaSession;
	}
	
	/**
	 * Returns true only for the listed service error codes, or when a 1220 wrapper cannot be
	 * parsed. This method may also rewrite the description as a side effect.
	 */
	public boolean isValidateTokenAPIResponseInError() {
		
		String serviceErrorCode = getServiceError();
		
		// With 1220 the description carries another response body. The code and message are taken
		// from that inner response.
		if (getErrorCode() == 1220) {
			// check if there is error hidden inside INTERNAL_SERVER ERROR
			String actualErrorString = getDescription();
			BaseResponse actualErrorResponse = Parser.parseValidateTokenBSSJSON(actualErrorString);

			// If the inner body is unparseable, it is treated as an error and shown with the
			// generic message.
			if (actualErrorResponse == null) {
				// Seems like actual message string is not of the type we support so let's display default error
				// message string
				setDescription(UtilityCommon.getStringValue(R.string.general_error_msg));
				return true;
			}

			// replace actual error code
			serviceErrorCode = actualErrorResponse.getServiceError();
			
			// replace actual error message
			setDescription(actualErrorResponse.getErrorMessageToDisplay());
		}
		
		// Null or any unlisted code means not an error here.
		return (serviceErrorCode != null && (serviceErrorCode.equals("AS10202") || serviceErrorCode.equals("AS10210")
				|| serviceErrorCode.equals("AS10299") || serviceErrorCode.equals("AS10205") || serviceErrorCode
						.equals("AS10200")));

	}
}
