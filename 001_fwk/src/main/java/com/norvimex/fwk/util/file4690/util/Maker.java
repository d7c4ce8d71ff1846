/*
 * Generates Java source files from an XML description of entities. main lets positional arguments
 * replace the static settings, then getDocument parses the XML. For each entity element whose
 * status attribute is "true", it writes an entity class and, depending on that entity's child
 * elements, reference, cache, filter, collection and server classes. Each generate method
 * configures one maker object, asks it for the class text and writes that text to a file named
 * after a class name, under pathString or, for the server class, under serverPathString. The
 * static fields are shared configuration, so they must be set before getDocument runs.
 */
package com.norvimex.fwk.util.file4690.util;

import com.norvimex.fwk.util.file4690.xml.NonValidatingDOMParser;
import com.norvimex.fwk.util.file4690.xml.DOMParserWrapper;
import com.norvimex.fwk.util.file4690.xml.NodeUtils;

import java.io.FileOutputStream;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Maker
{
    /**
     * Directory prefix for every generated file except the server class; the third command-line
     * argument replaces it. It is concatenated directly with the file name, so it must end with a
     * separator.
     */
    public static String pathString = "..\\arts\\entity\\";
    /**
     * Package for the generated entity classes; the fifth argument replaces it.
     */
    public static String packageString = "ar.com.synthesis.arts.entity";

    /**
     * Directory prefix for the EntityServer files only; the fourth argument replaces it, and like
     * pathString it needs a trailing separator.
     */
    public static String serverPathString = "..\\server\\entity\\";
    /**
     * Package for the generated server classes; the sixth argument replaces it.
     */
    public static String serverPackageString = "ar.com.synthesis.arts.server";

    /**
     * XML file that getDocument parses; the first argument replaces it.
     */
    public static String documentName = "entity1.xml";

    /**
     * Database connection URL; the second argument replaces it.
     */
    public static String urlString = "jdbc:freetds:sqlserver://192.168.0.32/SUPERMARKET";

    /**
     * Enabled entities are handled in document order. The entity class is always written first
     * because its maker and class name feed the collection generators. The server class is written
     * last because it receives the flags that the optional steps set on its maker along the way.
     */
    public void getDocument() throws Exception
    {
        // El nombre del xml de construccion es el 1ro.

        DOMParserWrapper _parser = new NonValidatingDOMParser();
        Document _document = _parser.parse(documentName);

        // On a Document this matches entity elements at any depth, not only direct children of the
        // root.
        NodeList _nodeList = _document.getElementsByTagName("entity");
        int iLength = _nodeList.getLength();


        for (int _iIndex = 0; _iIndex < iLength; _iIndex++)
        {
            Node _fieldNode = _nodeList.item( _iIndex);
            String _tableString = NodeUtils.getAttribute( _fieldNode, "name");
            String _statusString = NodeUtils.getAttribute( _fieldNode, "status");

            // Case-sensitive exact match, so a status of "True" or "yes" leaves the entity without
            // any generated file.
            if (_statusString.equals("true"))
            {
                System.out.println("Table: " + _tableString);

                // The text-valued flags turn their feature on only for the exact text "true", and
                // a null (missing) value means off. The list-valued entries (child, entityfilter,
                // entitycollection) count as enabled when at least one element is present.
                String _parentClassString = NodeUtils.getTextValue( _fieldNode, "parent");
                Vector _childsClassVector = NodeUtils.getChilds(_fieldNode, "child");
                String _entityReferenceString = NodeUtils.getTextValue( _fieldNode, "entityreference");
                String _entityReferenceCacheString = NodeUtils.getTextValue( _fieldNode, "entityreferencecache");
                Vector _entityFilterVector = NodeUtils.getChilds (_fieldNode, "entityfilter");
                String _entityReferenceCollectionString = NodeUtils.getTextValue( _fieldNode, "entityreferencecollection");
                String _entityReferenceCollectionCacheString = NodeUtils.getTextValue( _fieldNode, "entityreferencecollectioncache");
                Vector _entityCollectionVector = NodeUtils.getChilds(_fieldNode, "entitycollection");

                EntityMaker _entityMaker = generateEntity( _tableString, _parentClassString, _childsClassVector);
                // The server maker gathers bReference, bFilter, bReferenceCollection and
                // bEntityCollection as the optional steps run; the two cache steps set no flag on
                // it.
                EntityServerMaker _entityServerMaker = new EntityServerMaker();

                String _classNameString = "";

                if (_entityReferenceString != null && _entityReferenceString.equals("true"))
                {
                    // The reference class name comes back from its own maker and is handed to the
                    // cache generator, so an entityreferencecache of "true" does nothing unless
                    // entityreference is also "true".
                    _classNameString = generateEntityReference( _tableString);
                    _entityServerMaker.bReference = true;

                    if (_entityReferenceCacheString != null && _entityReferenceCacheString.equals("true"))
                    {
                        generateEntityReferenceCache( _tableString, _classNameString);
                    }
                }

                if (_entityFilterVector != null && _entityFilterVector.size() > 0)
                {
                    generateEntityFilter( _entityFilterVector);
                    _entityServerMaker.bFilter = true;
		}

                if (_entityReferenceCollectionString != null && _entityReferenceCollectionString.equals("true"))
                {
                    // The collection generators are named after the entity maker's class name, not
                    // after the reference class name.
                    generateEntityReferenceCollection( _entityMaker.classNameString);
                    _entityServerMaker.bReferenceCollection = true;
                }

                // Unlike the reference cache, this check does not depend on
                // entityreferencecollection, so the collection cache can be written on its own.
                if (_entityReferenceCollectionCacheString != null && _entityReferenceCollectionCacheString.equals("true"))
                {
                    generateEntityReferenceCollectionCache( _entityMaker.classNameString);
                }

                // Only the presence of entitycollection elements matters; their content is not
                // passed on, but the whole entity maker is.
                if (_entityCollectionVector != null && _entityCollectionVector.size() > 0)
                {
                    generateEntityCollection( _entityMaker);
                    _entityServerMaker.bEntityCollection = true;
                }

		generateEntityServer( _entityServerMaker, _entityMaker.classNameString);
            }
        }
    }

    /**
     * Copies each child node's text value into a new vector in the same order, and leaves
     * childsVector unset when there are no children. It then calls connectDB to fill the maker's
     * vector and builds the file name from the classNameString the maker holds at that point. For
     * example, with the default pathString and a class name Item, the file is
     * ..\arts\entity\ItemEntity.java.
     */
    public EntityMaker generateEntity(String _tableString, String _parentClassString, Vector _childsVector) throws Exception
    {
        String _pathString = pathString;

        EntityMaker _entityMaker = new EntityMaker();
        _entityMaker.parentClassString = _parentClassString;
        _entityMaker.tableString = _tableString;
        if (_childsVector != null && _childsVector.size() > 0)
        {
            Vector _vector = new Vector(_childsVector.size() );
            for (int _iIndex = 0; _iIndex < _childsVector.size(); _iIndex++)
            {
                _vector.addElement( NodeUtils.getTextValue( (Node) _childsVector.elementAt( _iIndex)));
            }
            _entityMaker.childsVector = _vector;
        }
        _entityMaker.vector = _entityMaker.connectDB();
        // Any exception while opening or writing propagates out of getDocument and stops the
        // processing of the remaining entities.
        FileOutputStream _fileOutputStream = new FileOutputStream(_pathString + _entityMaker.classNameString + "Entity.java");

        // getBytes() encodes the class text with the platform's default charset.
        _fileOutputStream.write( _entityMaker.getClassString().getBytes());
        _fileOutputStream.close();

        return _entityMaker;
    }

    /**
     * Follows the same steps as generateEntity: connectDB fills the maker's vector, and the class
     * text is written to <class name>EntityReference.java. The class name is printed and returned
     * so that the cache step can use it.
     */
    public String generateEntityReference( String _tableString) throws Exception
    {
        String _pathString = pathString;

        EntityReferenceMaker _entityReferenceMaker = new EntityReferenceMaker();
        _entityReferenceMaker.tableString = _tableString;
        _entityReferenceMaker.vector = _entityReferenceMaker.connectDB();
        FileOutputStream _fileOutputStream = new FileOutputStream(_pathString + _entityReferenceMaker.classNameString + "EntityReference.java");

        _fileOutputStream.write( _entityReferenceMaker.getClassString().getBytes());
        _fileOutputStream.close();

        System.out.println(_entityReferenceMaker.classNameString);

        return _entityReferenceMaker.classNameString;
    }

    /**
     * Does not call connectDB; it relies only on the table name and the class name that
     * generateEntityReference produced.
     */
    public void generateEntityReferenceCache( String _tableString, String _classNameString) throws Exception
    {
        String _pathString = pathString;

        EntityReferenceCacheMaker _entityReferenceCacheMaker = new EntityReferenceCacheMaker();
        _entityReferenceCacheMaker.tableString = _tableString;
        _entityReferenceCacheMaker.classNameString = _classNameString;
        FileOutputStream _fileOutputStream = new FileOutputStream(_pathString + _entityReferenceCacheMaker.classNameString + "EntityReferenceCache.java");

        _fileOutputStream.write( _entityReferenceCacheMaker.getClassString().getBytes());
        _fileOutputStream.close();
    }

    /**
     * Writes one EntityFilter file per entityfilter node, and writes nothing for null or empty
     * input. setNode configures the maker, and its classNameString then names the file, so two
     * nodes yielding the same class name write to the same file and the later one wins.
     */
    public void generateEntityFilter( Vector _vector) throws Exception
    {
        if (_vector == null || _vector.size() == 0)
        {
            return;
        }

        for (int _iIndex = 0; _iIndex < _vector.size(); _iIndex++)
        {
            Node _node = (Node) _vector.elementAt( _iIndex);

            String _pathString = pathString;

            EntityFilterMaker _entityFilterMaker = new EntityFilterMaker();


            _entityFilterMaker.setNode( _node);
            FileOutputStream _fileOutputStream = new FileOutputStream(_pathString + _entityFilterMaker.classNameString + "EntityFilter.java");

            _fileOutputStream.write( _entityFilterMaker.getClassString().getBytes());
            _fileOutputStream.close();
        }
    }

    /**
     * Needs only the entity class name and returns it unchanged after writing
     * <name>EntityReferenceCollection.java.
     */
    public String generateEntityReferenceCollection( String _classNameString) throws Exception
    {
        String _pathString = pathString;

        EntityReferenceCollectionMaker _entityReferenceCollectionMaker = new EntityReferenceCollectionMaker();
        _entityReferenceCollectionMaker.classNameString = _classNameString;
        FileOutputStream _fileOutputStream = new FileOutputStream(_pathString + _entityReferenceCollectionMaker.classNameString + "EntityReferenceCollection.java");

        _fileOutputStream.write( _entityReferenceCollectionMaker.getClassString().getBytes());
        _fileOutputStream.close();

        return _entityReferenceCollectionMaker.classNameString;
    }

    public void generateEntityReferenceCollectionCache( String _classNameString) throws Exception
    {
        String _pathString = pathString;

        EntityReferenceCollectionCacheMaker _entityReferenceCollectionCacheMaker = new EntityReferenceCollectionCacheMaker();
        _entityReferenceCollectionCacheMaker.classNameString = _classNameString;
        FileOutputStream _fileOutputStream = new FileOutputStream(_pathString + _entityReferenceCollectionCacheMaker.classNameString + "EntityReferenceCollectionCache.java");

        _fileOutputStream.write( _entityReferenceCollectionCacheMaker.getClassString().getBytes());
        _fileOutputStream.close();
    }

    /**
     * Passes the whole entity maker, including the vector that connectDB filled, plus its class
     * and table names to the collection maker.
     */
    public String generateEntityCollection( EntityMaker _entityMaker) throws Exception
    {
        String _pathString = pathString;

        EntityCollectionMaker _entityCollectionMaker = new EntityCollectionMaker();
        _entityCollectionMaker.entityMaker = _entityMaker;
        _entityCollectionMaker.classNameString = _entityMaker.classNameString;
        _entityCollectionMaker.tableString = _entityMaker.tableString;
        FileOutputStream _fileOutputStream = new FileOutputStream(_pathString + _entityCollectionMaker.classNameString + "EntityCollection.java");

        _fileOutputStream.write( _entityCollectionMaker.getClassString().getBytes());
        _fileOutputStream.close();

        return _entityCollectionMaker.classNameString;
    }

    /**
     * The class name is set here, after the flags, and this is the only generator that writes
     * under serverPathString.
     */
    public void generateEntityServer( EntityServerMaker _entityServerMaker, String _classNameString) throws Exception
    {
        String _pathString = serverPathString;

        _entityServerMaker.classNameString = _classNameString;
        FileOutputStream _fileOutputStream = new FileOutputStream(_pathString + _entityServerMaker.classNameString + "EntityServer.java");

        _fileOutputStream.write( _entityServerMaker.getClassString().getBytes());
        _fileOutputStream.close();
    }

    /**
     * Arguments override, in order, documentName, urlString, pathString, serverPathString,
     * packageString and serverPackageString. A missing argument raises
     * ArrayIndexOutOfBoundsException, which is caught, so the default stays. For example, with two
     * arguments only documentName and urlString change.
     */
    public static void main(String[] _aArgumentString) throws Exception
    {
        String _pathString = pathString;

        Maker _maker = new Maker();

        try
        {
            documentName = _aArgumentString[0];
        }
        catch (Exception _exception)
        {
        }

        try
        {
            urlString = _aArgumentString[1];
        }
        catch (Exception _exception)
        {
        }

        try
        {
            pathString = _aArgumentString[2];
        }
        catch (Exception _exception)
        {
        }

        try
        {
            serverPathString = _aArgumentString[3];
        }
        catch (Exception _exception)
        {
        }

        try
        {
            packageString = _aArgumentString[4];
        }
        catch (Exception _exception)
        {
        }

        try
        {
            serverPackageString = _aArgumentString[5];
        }
        catch (Exception _exception)
        {
        }

        // Runs after all the overrides so that every generator sees the final static values.
        _maker.getDocument();
    }
}
