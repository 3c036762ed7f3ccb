/**
* name                     class_sample.java
*/
   class class_sample {
   /*====================*/
   public static void main () {
   }
}
