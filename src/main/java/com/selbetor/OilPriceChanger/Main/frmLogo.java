package com.selbetor.OilPriceChanger.Main;

import com.selbetor.OilPriceChanger.Config;
import com.selbetor.OilPriceChanger.mycomp.myGetConfig;
import com.selbetor.OilPriceChanger.mycomp.myJPassField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Splash and login window: shows the logo, opens the database connection, checks the user either
 * from the config's autoname/autopass or through a login dialog, then hands over to frmMain.
 */
public class frmLogo extends JFrame {
  
  private static final long serialVersionUID = 1L;
  
  public ConnectDB conn; //соединение с базой
  private ResultSet rs=null;
  public INIFile loadini=null;
  public LogWriter log;
  
  private Image image = null;
  private JPanel lAll=new JPanel();
  private JPanel lInsert=new JPanel(); 
  //бирки
  private JLabel lUser=new JLabel("Имя пользователя:  ");
  private JLabel lPass=new JLabel("Пароль:  ");
  public JComboBox cbUser=new JComboBox();
  //сами элементы
  private myJPassField lIPass=new myJPassField(100);
  private JLabel lLab=new JLabel("Введите имя пользователя и пароль:");
  boolean bLogName=false; //получен ли логин
  public String User; //имя из файла настроек
  public String Password; //пароль из файла настроек
  public int Type; //статус (может принимать  любые состояния)
  public int iUserNum=-1;//номер принятого пользователя
  ActionListener focusAction; //слушатель фокуса
  Timer timer;
  
  public myGetConfig localConf;
  
  public frmLogo (String log_filename, String conf_filename) {
    super(Config.logo_title); //создание формы
    //Создание формы логотипа.
    log = new LogWriter(log_filename);
    // The config file is looked up inside the directory given by -c, joined with "/".
    loadini=new INIFile(conf_filename + "/" + Config.config_file,log);
    this.setImageFile(Config.logo_file); 
    setUndecorated(true); // строчные клавиши (сворачивания и переноса), а также заголовок окна не будут отображаться
    setSize(444, 274);
    // Русификация стандартных кнопок
    UIManager.put("OptionPane.cancelButtonText", "Отмена"); 
    UIManager.put("OptionPane.noButtonText", "Нет"); 
    UIManager.put("OptionPane.okButtonText", "Ок"); 
    UIManager.put("OptionPane.yesButtonText", "Да");
    setLocationRelativeTo(null); //setup frame in middle of screen
    setVisible(true);//отображаем форму логотипа
    //Получаем логин и пароль из файла настроек
    User = loadini.getProperty("server", "autoname", "");
    Password = loadini.getProperty("server", "autopass", "");
    //ждем 1,5 секунды
    try{ Thread.sleep(1500);} catch (InterruptedException e) {log.writeErr("Ошибка паузы в frmLogo");} 
    // ConnectDB инициализируется до вызова меню
    conn=new ConnectDB(log_filename, conf_filename); 
    // An empty status string means the connection opened; any other text is shown and the program
    // exits, since every later step queries the database.
    if(!(conn.GetStatus().equals("")))
    {
      JOptionPane.showMessageDialog(null,conn.GetStatus(),"Ошибка",JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }
    
    lInsert.setLayout(new GridLayout(2,2));
    lInsert.add(lUser);
    lInsert.add(cbUser);
    lInsert.add(lPass);
    lInsert.add(lIPass);
    
    // формируем панель целиком
    lLab.setHorizontalAlignment(SwingConstants.CENTER);
    // Width 0 lets BorderLayout stretch the label; the doubled height leaves room for two text
    // lines above the fields.
    lLab.setPreferredSize(new Dimension(0,lLab.getPreferredSize().height*2));
    lAll.setLayout(new BorderLayout(0,0));
    lAll.add(lLab, BorderLayout.NORTH);
    lAll.add(lInsert, BorderLayout.CENTER);
    
    // таймер переводит фокус на список пользователей через 250 мс после показа диалога входа
    focusAction = new ActionListener() { public void actionPerformed(ActionEvent ae) {cbUser.requestFocusInWindow();}};
    // showConfirmDialog blocks until closed, so the focus request has to come from this one-shot
    // timer, which fires while the dialog is already showing. It is restarted on every pass of the
    // login loop.
    timer = new Timer(250, focusAction);    
    timer.setRepeats(false); // вызвать только однократно
    // заполняем cbUser списком активных пользователей из БД
    try {
      // The same 23 is passed to sf_do_login_check below; keep the two in step.
      rs=conn.QueryAsk("SELECT * FROM sf_get_active_user_list(23)");
      while(rs.next()) cbUser.addItem(rs.getString(1));
    }
    catch(SQLException e) { JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE); log.writeOp(e.getMessage()); }

    // An empty autoname selects the interactive login. A non-empty one skips the dialog, and a
    // failed check exits instead of falling back to it.
    if(User.length()==0) // если User - пустой, то спрашиваем пароль и логин
    {
      // Repeats until the check returns a row; Cancel or closing the dialog ends the process.
      do {
        timer.start();
        if(JOptionPane.showConfirmDialog(null, lAll, "Вход в систему", JOptionPane.OK_CANCEL_OPTION) ==JOptionPane.OK_OPTION)
        {
          // An empty user list or empty password shows a message and reopens the dialog without
          // querying.
          if((cbUser.getItemCount()!=0)&&(lIPass.getPassword().length!=0))
          { // сравниваем со строкой в бд
            try{
              // Single quotes are doubled so each value stays inside its SQL string literal. No
              // returned row leaves bLogName false, and the dialog reopens with no message.
              rs=conn.QueryAsk("SELECT * FROM sf_do_login_check(23,'"+(cbUser.getSelectedItem().toString().replace("'", "''"))+"', '"+ new String (lIPass.getPassword()).replace("'", "''")+"')");
              if(rs.next()){ 
                iUserNum=rs.getInt(1); //определение текущего пользователя
                bLogName=true; //если все сложилось, то выходим
              }
            } catch(SQLException e){ 
              // The first 7 characters of the message are dropped before showing; shorter messages
              // are only logged.
              if(e.getMessage().length()>7) 
              {
                JOptionPane.showMessageDialog(null, e.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);
              }
              log.writeOp(e.getMessage());
            }
          }
          else JOptionPane.showMessageDialog(null,"Необходимо ввести имя пользователя и пароль.","Ошибка",JOptionPane.ERROR_MESSAGE);
        }
        //если вход отменён, то завершаемся
        else System.exit(0);
      } while(bLogName==false); //завершение цикла ввода пароля и логина
    } 
    else 
    { 
      // мы предположительно знаем логин и пароль - проверяем их в базе
      try{
        rs=conn.QueryAsk("SELECT * FROM sf_do_login_check(23,'"+User.replace("'", "''")+"', '"+Password.replace("'", "''")+"')");
        if(rs.next()) { iUserNum=rs.getInt(1); cbUser.setSelectedItem(User); }
        else{
          JOptionPane.showMessageDialog(null,"Ошибка имя пользователя или пароля.","Ошибка",JOptionPane.ERROR_MESSAGE);
          System.exit(0);          
        }
      }
      catch(SQLException e){
        JOptionPane.showMessageDialog(null,"Ошибка имя пользователя или пароля.","Ошибка",JOptionPane.ERROR_MESSAGE);
        System.exit(0);
      }
    }
    
    // localConf must exist before frmMain is built, because frmStatus reads logo.localConf.bConf.
    setVisible(false);
    localConf = new myGetConfig(iUserNum, conn, log); //подгружаем значения из БД
    new frmMain(this);
  }
  
  
  /**
   * Draws only the logo image, unscaled at the top-left corner; super.paint is not called, so
   * nothing else is drawn on this frame.
   */
  public void paint( Graphics g ) {
    if( image != null )
      g.drawImage( image, 0, 0, null );
  }
  
  /**
   * icon must not be null.
   */
  public void setImageFile( ImageIcon icon  ) {
    image = icon.getImage();
    repaint();
  }
  
  /**
   * Accepts "-l <log dir>" and "-c <config dir>"; other arguments are ignored, and the defaults
   * apply when a flag is absent.
   */
  public static void main(String[] args) {
    int i=0, iCheck=0;
    String log_filename="/var/opt/bukshop";
    String conf_filename="/etc/opt/bukshop";
    
    if(args.length>0){
      for(i=0;i<args.length;i++){
        if(args[i].equals("-l")){
          i++;
          if(i<args.length) log_filename=args[i];
          else iCheck=1;
        }
        else if(args[i].equals("-c")){
          i++;
          if(i<args.length) conf_filename=args[i];
          else iCheck=1;
        }
      }
    }
    // A -l or -c given as the last argument ends the program with no message.
    if((iCheck==1)||(log_filename==null)||(conf_filename==null)) 
    { System.exit(0);}
    new frmLogo(log_filename,conf_filename);
  }
}
