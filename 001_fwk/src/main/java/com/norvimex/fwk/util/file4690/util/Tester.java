package com.norvimex.fwk.util.file4690.util;

import java.io.IOException;
import java.net.Socket;
import java.text.DecimalFormat;

public class Tester
{
  private Socket socket;
  
  private String userString;
  
  // Identificacion del puerto al cual conectarse
  private static final int serverPort = 5432;

  // Tamaño de buffer para los datos
  private static final int BUFFERLENGTH = 255;

  // Servidor del servicio
  private static final String serverHost = new String("127.0.0.1");
  
  //Command-line arguments
  public static void main(String[]args)throws IOException
  {
    double myNumber=1234.56;
    DecimalFormat form;

    form = new DecimalFormat(args[0]);
    // The multiplier scales the number before formatting; with pattern "#" the output is "123456".
    form.setMultiplier(100);
    System.out.println(form.format(myNumber));
  }
}
