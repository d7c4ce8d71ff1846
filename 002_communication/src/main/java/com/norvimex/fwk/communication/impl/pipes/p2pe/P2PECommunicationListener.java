/*
 * Handles a decoded request by opening a file named "S" plus the padded terminal id under the
 * configured path. It checks that the file's first six bytes match the padded message id and that
 * the remaining length matches the request size, then passes those bytes to the registered
 * listener. A non-null byte array reply is written to the matching "R" file, prefixed with the
 * message id. The outcome becomes a return code: 0 on success, 8 on a size mismatch, or the code
 * carried by a P2PEException. That code is wrapped in a RemotePipeMessage addressed to the
 * terminal id. registerListener must be called before a request whose sizes match arrives, since
 * the listener is then dereferenced without a check.
 */
package com.norvimex.fwk.communication.impl.pipes.p2pe;

import com.norvimex.fwk.communication.ICommunicationListener;
import com.norvimex.fwk.communication.RequestNotAcceptedException;
import com.norvimex.fwk.communication.impl.pipes.RemotePipeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener que recibe la llamada desde Pipes y responde con un objeto P2PEResponse.
 */
public class P2PECommunicationListener implements ICommunicationListener {
	static final Logger logger = LoggerFactory.getLogger(P2PECommunicationListener.class);

	/**
	 * Concatenated directly with the file name, so the value must end with a path separator.
	 */
	private String path = "T:\\";
	private static final int TERMINAL_ID_SIZE = 3;
	private static final int MESSAGE_ID_SIZE = 6;
	private static final String TERMINAL_NODE = "TERMINAL";
	private static final String CONTROLLER_NODE = "CONTROLLER";
	/**
	 * Only an exact "CONTROLLER" switches to reading the terminal id as characters; any other
	 * value is handled as a terminal.
	 */
	private String nodeType = TERMINAL_NODE;
	private static final int DEFAULT_READ_BLOCK = 256;
	/**
	 * Buffer size for each read in readXmlFile.
	 */
	private int readBlock = DEFAULT_READ_BLOCK;

	/**
	 * Must return a byte array or null for the payload bytes it receives.
	 */
	private ICommunicationListener listener = null;

	public Object messageReceived(Object communicationEvent) throws RequestNotAcceptedException {
		if (communicationEvent instanceof P2PERequest) {
			P2PERequest request = (P2PERequest) communicationEvent;
			String terminalId = null;

			if (nodeType.equals(CONTROLLER_NODE)) {
				/*
				 * Si el listener es un controller, toma los bytes del id y los convierte a string,
				 * rellenando con '0' a la izquierda.
				 */
				ByteBuffer result = ByteBuffer.allocate(2);
				// The short is written big-endian and its two bytes decoded as characters: 0x3132
				// gives "12", padded to "012".
				result.putShort(0, request.getTerminalId());
				terminalId = StringUtils.leftPad(new String(result.array()), TERMINAL_ID_SIZE, "0");
			} else {
				// Decimal value padded to three digits, such as 7 to "007"; leftPad never
				// truncates, so 1234 stays "1234".
				terminalId = StringUtils.leftPad(String.valueOf(request.getTerminalId()), TERMINAL_ID_SIZE, "0");
			}

			// Six digits to compare with the file's leading id, such as 42 to "000042".
			String messageId = StringUtils.leftPad(String.valueOf(request.getMessageId()), MESSAGE_ID_SIZE, "0");
			if (logger.isDebugEnabled()) {
				logger.debug("Terminal Id: " + terminalId);
				logger.debug("Message Id: " + messageId);
			}

			byte[] xmlFile = null;
			byte[] promoResponse = null;
			short returnCode = 0;

			try {
				long startTime = System.currentTimeMillis();

				xmlFile = processRequest(terminalId, messageId);

				if (logger.isInfoEnabled())
					logger.info("Tiempo de lectura de archivo: " + (System.currentTimeMillis() - startTime));

				// Compruebo que el tamaño que llegó concuerda con el tamaño del mensaje
				if (xmlFile.length == request.getSize()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Calculando Promociones...");
						logger.debug("Mensaje leído: " + new String(xmlFile));
					}

					long processStart = System.currentTimeMillis();
					promoResponse = (byte[]) listener.messageReceived(xmlFile);
					if (logger.isInfoEnabled())
						logger.info("Tiempo de procesamiento de Promo: " + (System.currentTimeMillis() - processStart));

					if (logger.isDebugEnabled()) {
						logger.debug("Promociones calculadas...");
						logger.debug("Respuesta: " + promoResponse);
					}
					// A null reply writes no "R" file and still returns code 0 with size 0.
					if (promoResponse != null) {
						long saveStart = System.currentTimeMillis();
						saveResponseXmlFile(terminalId, messageId, promoResponse); // Guarda el archivo Rxxx
						if (logger.isInfoEnabled())
							logger.info("Tiempo de escritura de archivo: " + (System.currentTimeMillis() - saveStart));
					}
				} else {
					logger.error("Invalid file size. Message: " + request.getSize() + " - File: " + xmlFile.length);
					// The listener is not called and no "R" file is written.
					returnCode = 8;
				}
			} catch (P2PEException e) {
				// Codes 3, 4 or 5 come from reading and 2 or 14 from saving; after a failed save,
				// promoResponse is set but the size is left at 0.
				returnCode = e.getErrorCode();
			}

			P2PEResponse response = new P2PEResponse();
			response.setReturnCode(returnCode);
			response.setMessageId(request.getMessageId());
			if (returnCode == 0 && promoResponse != null)
				response.setSize(promoResponse.length);

			RemotePipeMessage rpm = new RemotePipeMessage();
			// The padded terminal id string selects the destination node.
			rpm.setNode(terminalId);
			rpm.setMessage(response);

			if (logger.isDebugEnabled()) {
				logger.debug("Enviando return code" + returnCode + "a terminal " + terminalId);
			}
			return rpm;
		}
		throw new RequestNotAcceptedException("The received object must be a P2PRequest", null, false);

	}

	/**
	 * Busca el archivo Sxxx y devuelve los bytes.
	 */
	private byte[] processRequest(String terminalId, String messageId) throws P2PEException {
		FileInputStream fis = null;
		try {
			/* Cargo el mensaje recibido */
			String requestFileName = "S" + terminalId;
			// The file name is exactly "S" plus the padded id, such as "T:\S007".
			File requestFile = new File(path + requestFileName);
			fis = new FileInputStream(requestFile);

			/* Rescato el id del mensaje */
			String fileMessageId = new String(readFileMessageId(fis));
			// A mismatch maps to code 5 before any payload is read.
			if (!messageId.equals(fileMessageId)) {
				logger.error("Invalid message id");
				throw new P2PEException((short) 5, "Invalid message id");
			}

			// The stream is already past the six id bytes, so only the payload is returned.
			return readXmlFile(fis);

		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			// Code 3 for a missing or unopenable file, code 4 for read errors.
			throw new P2PEException((short) 3, e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new P2PEException((short) 4, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
					// Close failures also give code 4; an exception thrown here takes the place of
					// any already propagating from the try block.
					throw new P2PEException((short) 4, e);
				}
			}
		}
	}

	private byte[] readFileMessageId(FileInputStream fis) throws IOException {
		// Fewer than six available bytes raise an IOException, which processRequest turns into
		// code 4.
		if (fis.available() >= MESSAGE_ID_SIZE) {
			byte fileMessageId[] = new byte[MESSAGE_ID_SIZE];
			fis.read(fileMessageId);
			return fileMessageId;
		} else {
			throw new IOException("Invalid File");
		}

	}

	/**
	 * Reads until end of stream, copying only the count actually read each time: 600 bytes with a
	 * block of 256 arrive as 256, 256 and 88.
	 */
	public byte[] readXmlFile(FileInputStream inputStream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[readBlock];
		int in = 0;
		while ((in = inputStream.read(buffer)) != -1) {
			output.write(ArrayUtils.subarray(buffer, 0, in));
		}
		return output.toByteArray();
	}

	/**
	 * Overwrites "R" plus the terminal id with the six-character id followed by the payload bytes
	 * as they are. Code 2 means the file could not be opened, and 14 means a write or close
	 * failure.
	 */
	private void saveResponseXmlFile(String terminalId, String messageId, byte[] promoResponse) throws P2PEException {
		String responseFileName = "R" + terminalId;
		File responseFile = new File(path + responseFileName);
		FileOutputStream fos = null;

		try {
			// Opening the stream replaces any earlier contents of the file.
			fos = new FileOutputStream(responseFile);
			if (logger.isDebugEnabled())
				logger.debug("Datos a guardar en " + responseFileName + ": " + messageId + new String(promoResponse));
			// The six id characters become the first bytes, encoded with the platform default
			// charset.
			fos.write(ArrayUtils.addAll(messageId.getBytes(), promoResponse));
			fos.flush();
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new P2PEException((short) 2, e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new P2PEException((short) 14, e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					throw new P2PEException((short) 14, e);
				}
			}
		}

	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void registerListener(ICommunicationListener listener) {
		this.listener = listener;
	}

	/**
	 * Accepts "CONTROLLER" or "TERMINAL"; the comparison is case-sensitive.
	 */
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public void setReadBlock(int readBlock) {
		this.readBlock = readBlock;
	}
}
