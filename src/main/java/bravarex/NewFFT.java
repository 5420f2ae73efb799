package bravarex;

//----------------------------------------------------------
public class NewFFT {
}
